/*
 * Inclusive integer range predicates. The last one accepts 0 through 4 or exactly 7, because &&
 * binds before ||; so 5 fails and 7 passes.
 */
package app.storage.check;

public class RangeChecks {
    public static boolean isInRange1To4(int value) {
        return value >= 1 && value <= 4;
    }

    public static boolean isInRange0To7(int value) {
        return value >= 0 && value <= 7;
    }

    public static boolean isInRange0To4OrSeven(int value){
        return value >=0 && value<=4 || value ==7;
    }

}
