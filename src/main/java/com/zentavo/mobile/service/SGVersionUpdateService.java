package com.zentavo.mobile.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The version-update downloads under way: notification id to the download's task id. Nothing in
 * this project starts an update service, so this holds only that map.
 */
public class SGVersionUpdateService {

    public static Map<Integer, Integer> mMap = new HashMap<Integer, Integer>();
}
