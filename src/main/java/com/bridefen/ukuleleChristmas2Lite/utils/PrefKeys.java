/*
 * Holds twelve integer codes and seven names that take their values from the first seven of them,
 * codeA to codeG.
 */
package com.bridefen.ukuleleChristmas2Lite.utils;

public class PrefKeys {
    public static int codeA = 30912;
    public static int codeB = 87625;
    public static int codeC = 76930;
    public static int codeD = 34570;
    public static int codeE = 34508;
    public static int codeF = 92230;
    public static int codeG = 26348;
    public static int codeH = 30999;
    public static int codeI = 23398;
    public static int codeJ = 38722;
    public static int codeK = 36009;
    public static int codeL = 36352;

    // The names the licence check stores and reads its results under
    public static int settingsName = codeA;
    /**
     * Each name copies its code's value when the class initialises; no field is final, so later
     * assigning to codeB leaves stateKey as it was.
     */
    public static int stateKey = codeB;
    public static int stateZeroValue = codeC;
    public static int stateNonZeroValue = codeD;
    public static int checkKey = codeE;
    public static int checkPassedValue = codeF;
    public static int checkFailedValue = codeG;
}
