/*
 * Declares event key names and value arrays as constants, each produced through Strings.text when
 * the class loads. There are nine numbered groups of three keys, plus five extra keys. Each
 * numbered group has a matching values array, and the arrays differ in length.
 */
package frame.analytics.config;

import cn.pelderix.meetoftuhao.Strings;

public class EventKeys {



    /**
     * Each numbered group follows the same First, Second, Third key pattern, so adding a group
     * means adding three keys and one values array.
     */
    public static final String groupOneFirstKey = Strings.text("");
    public static final String groupOneSecondKey = Strings.text("");
    public static final String groupOneThirdKey = Strings.text("");
    public static final String groupTwoFirstKey = Strings.text("");
    public static final String groupTwoSecondKey = Strings.text("");
    public static final String groupTwoThirdKey = Strings.text("");
    public static final String groupThreeFirstKey = Strings.text("");
    public static final String groupThreeSecondKey = Strings.text("");
    public static final String groupThreeThirdKey = Strings.text("");
    public static final String groupFourFirstKey = Strings.text("");
    public static final String groupFourSecondKey = Strings.text("");
    public static final String groupFourThirdKey = Strings.text("");
    public static final String groupFiveFirstKey = Strings.text("");
    public static final String groupFiveSecondKey = Strings.text("");
    public static final String groupFiveThirdKey = Strings.text("");
    public static final String groupSixFirstKey = Strings.text("");
    public static final String groupSixSecondKey = Strings.text("");
    public static final String groupSixThirdKey = Strings.text("");
    /**
     * Group seven's keys continue after the blank line and follow the same three-key pattern.
     */
    public static final String groupSevenFirstKey = Strings.text("");

    public static final String groupSevenSecondKey = Strings.text("");
    public static final String groupSevenThirdKey = Strings.text("");
    public static final String groupEightFirstKey = Strings.text("");
    public static final String groupEightSecondKey = Strings.text("");
    public static final String groupEightThirdKey = Strings.text("");
    public static final String groupNineFirstKey = Strings.text("");
    public static final String groupNineSecondKey = Strings.text("");
    public static final String groupNineThirdKey = Strings.text("");
    /**
     * These five keys stand outside the numbered groups and have no values array of their own.
     */
    public static final String extraFirstKey = Strings.text("");
    public static final String extraSecondKey = Strings.text("");
    public static final String extraThirdKey = Strings.text("");
    public static final String extraFourthKey = Strings.text("");
    public static final String extraFifthKey = Strings.text("");


    /**
     * Five entries, indexed 0 to 4.
     */
    public static final String[] groupOneValues = new String[]{
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text("")
    };
    /**
     * This array has length 0, so any index into it throws ArrayIndexOutOfBoundsException and a
     * loop over it does nothing.
     */
    public static final String[] groupTwoValues = new String[]{

    };
    /**
     * Four entries, indexed 0 to 3.
     */
    public static final String[] groupThreeValues = new String[]{
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text("")
    };
    /**
     * Twelve entries, the longest array in this class.
     */
    public static final String[] groupFourValues = new String[]{
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text("")
    };
    /**
     * Four entries, the same length as group three.
     */
    public static final String[] groupFiveValues = new String[]{
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text("")
    };
    /**
     * Eleven entries, indexed 0 to 10.
     */
    public static final String[] groupSixValues = new String[]{
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text(""),
            Strings.text("")
    };
    /**
     * Groups seven, eight and nine each hold exactly two values, indexed 0 and 1.
     */
    public static final String[] groupSevenValues = new String[]{
            Strings.text(""),
            Strings.text("")
    };


    public static final String[] groupEightValues = new String[]{
            Strings.text(""),
            Strings.text("")
    };
    public static final String[] groupNineValues = new String[]{
            Strings.text(""),
            Strings.text("")
    };
}
