/*
 * Each source carries a fixed int, read with getValue, so the value that goes into the intent does
 * not depend on the ordinal.
 */
package enums;

/**
 * 画面遷移元。インテントの int エクストラ "KEY_INTENT_FROM_ACTIVITY" に値を入れて渡す。
 * 値は未設定時の既定値 -1 と重ならないこと。
 */
public enum IntentSource {
    /** メイン画面 */
    MAIN(0),
    /** 発信時プレフィックス不要リストへの追加 */
    FREE_CALL_ADD(1),
    /** 発信時プレフィックス不要リスト */
    FREE_CALL_LIST(2);

    private final int value;

    IntentSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
