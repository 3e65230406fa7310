// Stand-in for the maker's update library com.fennovel.version.update (a sibling module, not served): told when a manual version check has finished, so the caller can close its progress dialog.
package com.fennovel.version.update;

public interface ICloseDialoger {
    void closeDialog();
}
