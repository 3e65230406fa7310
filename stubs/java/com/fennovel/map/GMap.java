package com.fennovel.map;

import com.fennovel.map.inft.Map;

/**
 * Stand-in for the maker's map library (com.fennovel.map, not served): the Google map.
 */
public class GMap extends Map {
}
