package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush client SDK's alias callback (the SDK is served by no package registry;
 * written from the app's calls). Code 0 means the alias was set.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
