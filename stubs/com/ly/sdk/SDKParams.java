/*
 * Stand-in for LYSDK's SDK parameters (LYSDK can't be had here). The plug-in takes it and reads
 * nothing from it.
 */
package com.ly.sdk;

public class SDKParams {
}
