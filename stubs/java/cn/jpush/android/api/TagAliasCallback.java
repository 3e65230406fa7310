// Stand-in for JPush (the old JPush SDK is not served from a public registry): the callback that receives the result of setting an alias or tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 means success */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
