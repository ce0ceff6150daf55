package app.menu;

/**
 * Six menu constants, each carrying a zero-based integer code that matches its declaration order.
 */
public enum TapMenu {

    tap_menu01(0),
    tap_menu02(1),
    tap_menu03(2),
    tap_menu04(3),
    tap_menu05(4),
    tap_menu06(5);

    private int code;

    TapMenu(int code) {
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }
}
