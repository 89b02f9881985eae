package enums;

/**
 * 連絡先検索の結果。キーパッドの番号に一致する連絡先があれば RESULT_RESOLUTION、なければ
 * RESULT_NOTHING。発信時の連絡先への自動登録は RESULT_RESOLUTION のときだけ行う。
 */
public enum LookupResult {
    /** 一致する連絡先あり */
    RESULT_RESOLUTION,
    /** 一致する連絡先なし */
    RESULT_NOTHING
}
