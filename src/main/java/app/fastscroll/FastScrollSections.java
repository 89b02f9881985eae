package app.fastscroll;

/**
 * 高速スクロールバー（{@code QuickScroll}）にリストの位置と見出し文字を渡すアダプター側の窓口。
 * <p>
 * The bar turns the touched height into a list position of the ListView (header rows counted)
 * and asks the adapter where to scroll and what to show for it.
 */
public interface FastScrollSections {

    /**
     * @param section    the list position under the finger on the bar
     * @param totalCount the number of rows of the ListView, header rows included
     * @return the list position to scroll to (passed to {@code ListView.setSelection})
     */
    int getPositionForSection(int section, int totalCount);

    /**
     * @param position   the list position under the finger on the bar
     * @param totalCount the number of rows of the ListView, header rows included
     * @return the text of the section indicator for that position
     */
    String getSectionText(int position, int totalCount);
}
