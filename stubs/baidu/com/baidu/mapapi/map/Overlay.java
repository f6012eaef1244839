// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay, written from this project's calls.
package com.baidu.mapapi.map;

/**
 * Something drawn on the map (a marker or a line).
 */
public class Overlay {
	Overlay() {
	}
}
