package org.cocos2dx.plugin.struct;

/**
 * The user's position as handed to the game's native side, which reads these fields by name.
 */
public class PositionInfo {
    /**
     * The native side looks these fields up by name, so renaming any of them breaks it.
     */
    public double latitude;
    public double longitude;
    public String provinceName;
    public String cityName;
    public String townShip;
    public String districtName;
    public String streetName;
    public String buidingName;
}
