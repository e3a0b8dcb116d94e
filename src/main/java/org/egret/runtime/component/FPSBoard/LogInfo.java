/*
 * Holds one log message and its type code; FpsLogView colors warnings and errors and leaves other
 * codes, including TYPE_INFO, in the default text color.
 */
package org.egret.runtime.component.FPSBoard;

class LogInfo {
    public static final int TYPE_INFO = 0;
    public static final int TYPE_WARN = 1;
    public static final int TYPE_ERROR = 2;

    private String _info;
    private int _type;

    public LogInfo(String info, int type) {
        this._info = info;
        this._type = type;
    }

    String getInfo() {
        return _info;
    }

    int getType() {
        return _type;
    }
}
