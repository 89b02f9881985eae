package model;

/**
 * バージョンサーバーが返すバージョン情報。
 */
public class VersionInfo {
    /** 公開中のバージョン名（例 "1.2.0"） */
    public String versionName;
}
