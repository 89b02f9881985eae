/*
 * Holds menu resource ids, one static int per menu copied from R.menu, of the kind passed to
 * MenuInflater.inflate; only groupAddMember is named differently from its resource,
 * group_add_member.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * Menus. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class MenuRes {
    public static int groupAddMember = R.menu.group_add_member;

    public static int menu_call_history_list = R.menu.menu_call_history_list;

    public static int menu_favorite_list_add = R.menu.menu_favorite_list_add;

    public static int menu_free_call_list = R.menu.menu_free_call_list;

    public static int menu_main = R.menu.menu_main;
}
