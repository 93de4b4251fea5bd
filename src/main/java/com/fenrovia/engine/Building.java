/*
 * Holds one building's details, floor counts and the map zip's remote URL and local file.
 */
package com.fenrovia.engine;

import java.io.File;

class Building {
    String buildingId;
    String name;
    String address;
    String description;
    int upFloor = 0, downFloor = 0;
    boolean published = false;
    File mapZipFile = null;
    String mapZipUrl = null;
    String mapZipUpdateTime;
}
