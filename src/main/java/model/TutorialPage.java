/*
 * Maps a page number to its drawable by declaration order: getImageRes checks the range and
 * indexes values() with page - 1, so reordering the constants reorders the pages.
 */
package model;

import com.garrebex.ocndenwa.R;

/**
 * チュートリアルのページ。定数の並び順がページ順（ページ番号は1から）。
 */
public enum TutorialPage {
    PAGE_1(R.drawable.tutorial_page_1),
    PAGE_2(R.drawable.tutorial_page_2),
    PAGE_3(R.drawable.tutorial_page_3),
    PAGE_4(R.drawable.tutorial_page_4);

    private final int imageRes;

    TutorialPage(int imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * @param page ページ番号（1から）
     * @return ページの画像リソースID。範囲外は null
     */
    public static Integer getImageRes(int page) {
        // Example: with four pages, 1 gives PAGE_1's image, 4 gives PAGE_4's, and 0 or 5 give
        // null.
        if (page < 1 || page > values().length) {
            return null;
        }
        return values()[page - 1].imageRes;
    }
}
