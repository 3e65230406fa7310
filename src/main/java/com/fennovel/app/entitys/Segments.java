package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * Gson target only (ServiceApi); no member is read anywhere.
 */
public class Segments implements Serializable {
}
