/*
 * Plain constants carrying no data, so only their name and ordinal tell them apart.
 */
package enums;

/**
 * 連絡先詳細に表示する項目の種類。
 */
public enum ContactFieldType {
    ADDRESS,
    EMAIL,
    WEBSITE,
    GROUP,
    EVENT,
    IM,
    NICKNAME,
    NOTE,
    ORGANIZATION,
    RELATION
}
