/*
 * Interface whose implementers report the users whose pattern was changed manually.
 */
package com.galvetix.pbx.fw.resource;

/**
 * Manualパターン変更されたユーザのリスト取得するためのIF
 */
public interface PtnWatcher {
    public String[] getPtnWatcherUsers();
}
