/*
 * Shows the saved favorites in a drag-sortable list. FavoriteListAdapter.loadFavorites reports
 * found and missing items to dataListener, which stores the found ones in contacts and deletes
 * each missing one's id from the favorite table. Dragging reorders contacts, and the list's check
 * states move with it. A tap either toggles the item's selection when selectionMode is on or opens
 * the contact's details. The delete button removes the selected items from contacts, the list
 * checks and the favorite table.
 */
package app.contactgroups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.activity.ContactDetailsActivity;
import com.garrebex.ocndenwa.draglist.DragSortListView;

import java.util.ArrayList;

import app.calldb.DatabaseManager;
import app.contacts.FavoriteListAdapter;
import app.contacts.FavoriteListAdapter.FavoriteItem;
import app.contacts.FavoriteListAdapter.FavoritesLoadedListener;
import res.LayoutRes;
import res.IdRes;

/**
 * 「お気に入り」タブに表示するフラグメント
 */
public class FavoritesFragment extends Fragment {

  /**
   * Set by dataListener and edited in place by drop and the delete button.
   */
  private ArrayList<FavoriteItem> contacts;
  /**
   * Toggled by taps in selection mode and emptied after a delete.
   */
  private ArrayList<FavoriteItem> selectedItems = new ArrayList<FavoriteItem>();

  private boolean selectionMode = false;
  private View deleteButton;
  private DragSortListView listView;
  private FavoriteListAdapter adapter;

  /**
   * Holds the most recent instance made by newInstance.
   */
  private static FavoritesFragment instance;
  private boolean skipRefresh;
  private InteractionListener interactionListener;

  private final DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {
    // Moves the item from position fromPosition to toPosition in contacts. The check state moves with it so checked
    // rows follow their item. Dropping at the same position changes nothing.
    @Override
    public void drop(int fromPosition, int toPosition) {
      if (fromPosition != toPosition) {
        // The item is taken by adapter position and removed from contacts by equality, then
        // inserted at toPosition. For example, [A,B,C] with drop(0,2) becomes [B,C] and then
        // [B,C,A].
        FavoriteItem favoriteItem = adapter.getItem(fromPosition);
        contacts.remove(favoriteItem);
        contacts.add(toPosition, favoriteItem);
        adapter.notifyDataSetChanged();
        listView.moveCheckState(fromPosition, toPosition);

      }
    }
  };

  public static FavoritesFragment newInstance(final int page) {
    // Each call replaces the static instance.
    instance = new FavoritesFragment();
    final Bundle args = new Bundle();
    args.putInt("page", page);
    instance.setArguments(args);
    return instance;
  }

  private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
        final long id) {
      if (selectionMode) {
        final FavoriteItem favoriteItem = adapter.getItem(position);
        // Membership uses equals, so tapping an item again removes it from the selection.
        if (selectedItems.indexOf(favoriteItem) >= 0) {
          selectedItems.remove(favoriteItem);
        } else {
          selectedItems.add(favoriteItem);
        }
        // The delete button is visible only while at least one item is selected.
        deleteButton
            .setVisibility(selectedItems.size() > 0 && deleteButton != null ? View.VISIBLE
                : View.INVISIBLE);
      } else {
        FavoriteItem contact = adapter.getItem(position);
        openContactDetails(contact.getContactId());
      }
    }

  };

  private FavoritesLoadedListener dataListener = new FavoritesLoadedListener() {
    @Override
    public void onFavoritesLoaded(final ArrayList<FavoriteItem> found,
        final ArrayList<FavoriteItem> missing) {
      contacts = found;
      // Each missing item's contact id is deleted from the favorite table, keyed by its string
      // form.
      for (int i = 0; i < missing.size(); ++i) {
        DatabaseManager.getFavoriteTable(getContext()).deleteByUserId("" + missing
            .get(i).getContactId());
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // onCreate sets skipRefresh, so the first onResume skips the reload and every later one reloads.
    if (skipRefresh) {
      skipRefresh = false;
    } else {
      reloadContacts();
    }
  }

  public void reloadContacts() {
    // Nothing happens until onCreateView has created the adapter.
    if (adapter != null) {
      // Loads through dataListener and then passes the current contacts to the adapter.
      FavoriteListAdapter.loadFavorites(getContext(), dataListener);
      adapter.replaceItems(contacts);
    }
  }

  private void openContactDetails(int contactId) {
    OCNApplication.trackScreen(getActivity(), "1-2 連絡先詳細（お気に入り）", null);
    Intent intent = new Intent();
    intent.putExtra("KEY_INTENT_CONTACT_ID", contactId);
    intent.setClass(getActivity(), ContactDetailsActivity.class);
    // The request is started on the activity, so result code 15 is delivered to the activity's
    // onActivityResult rather than to this fragment.
    getActivity().startActivityForResult(intent, 15);
  }

  /**
   * Declares no methods. The host must still implement it, or onAttach throws.
   */
  public interface InteractionListener {

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof InteractionListener)) {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
    interactionListener = (InteractionListener) context;

  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    skipRefresh = true;
  }

  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
      final Bundle bundle) {
    getArguments().getInt("page", 0);
    final View rootView = layoutInflater.inflate(LayoutRes.fragment_access, viewGroup, false);
    listView = (DragSortListView) rootView.findViewById(IdRes.fAccess_list);
    deleteButton = rootView.findViewById(IdRes.fAccess_btnDelete);
    // Stays hidden until a selection exists.
    deleteButton.setVisibility(View.INVISIBLE);
    FavoriteListAdapter.loadFavorites(getContext(), dataListener);
    // The adapter is built over contacts as they stand after loadFavorites returns.
    adapter = new FavoriteListAdapter(getContext(), this.contacts);
    adapter.setCheckable(selectionMode);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);
    deleteButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        for (int i = 0; i < selectedItems.size(); i++) {
          // Items are removed by their current index and the check state at that same index is
          // removed too, keeping checks aligned with rows; the favorite table loses them as well.
          // Items already gone from contacts are skipped.
          int indexOf = contacts.indexOf(selectedItems.get(i));
          // Items already gone from contacts are skipped, so deleting twice is harmless.
          if (indexOf >= 0) {
            DatabaseManager.getFavoriteTable(getContext()).deleteByUserId("" + selectedItems.get(i).getContactId());
            contacts.remove(indexOf);
            adapter.notifyDataSetChanged();
            listView.removeCheckState(indexOf);
          }
        }
        // The selection is reset once every selected item has been handled.
        selectedItems.clear();
        deleteButton.setVisibility(View.INVISIBLE);

      }
    });

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    interactionListener = null;
  }
}
