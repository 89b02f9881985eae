/*
 * Lists the main screen's tabs, each with a fixed index, and maps an index back to its tab by
 * scanning the values; an unknown index gives null.
 */
package constant;

/**
 * メイン画面のタブ。インデックスはタブの並び順。
 */
public enum TabType {
    /** お気に入り */
    TITLE_00(0),
    /** 発信履歴 */
    TITLE_01(1),
    /** 連絡先 */
    TITLE_02(2),
    /** ダイヤル */
    TITLE_03(3);

    private final int index;

    TabType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * @return インデックスに対応するタブ。範囲外は null
     */
    public static TabType fromIndex(int index) {
        // A linear scan over the four values, so the index does not have to match the enum's
        // ordinal.
        for (TabType type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return null;
    }
}
