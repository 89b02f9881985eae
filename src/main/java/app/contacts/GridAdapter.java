/*
 * Shows a fixed grid of fifteen image cells, each a square sized from the screen width, and
 * reports taps as a drawable and color pair. The two resource arrays are parallel: the cell at a
 * position uses the drawableIds entry at that index as its background and sends the colorIds entry
 * at the same index to the listener. The adapter holds no item objects, so getItem returns null,
 * getItemId returns 0, and all data reaches the caller through the click callback.
 */
package app.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.common.AppUtils;
import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

public class GridAdapter extends BaseAdapter {

    private OnGridItemClickListener listener;
    /**
     * Paired by index with drawableIds; it must be at least as long, because getView reads
     * colorIds[position] for every position that getCount allows.
     */
    private int colorIds[] = {
            ColorRes.gridColor1,
            ColorRes.gridColor2,
            ColorRes.gridColor3,
            ColorRes.gridColor4,
            ColorRes.gridColor5,
            ColorRes.gridColor6,
            ColorRes.gridColor7,
            ColorRes.gridColor8,
            ColorRes.gridColor9,
            ColorRes.gridColor10,
            ColorRes.gridColor11,
            ColorRes.gridColor12,
            ColorRes.gridColor13,
            ColorRes.gridColor14,
            ColorRes.gridColor15
    };

    private int drawableIds[] = {
            DrawableRes.gridIcon1,
            DrawableRes.gridIcon2,
            DrawableRes.gridIcon3,
            DrawableRes.gridIcon4,
            DrawableRes.gridIcon5,
            DrawableRes.gridIcon6,
            DrawableRes.gridIcon7,
            DrawableRes.gridIcon8,
            DrawableRes.gridIcon9,
            DrawableRes.gridIcon10,
            DrawableRes.gridIcon11,
            DrawableRes.gridIcon12,
            DrawableRes.gridIcon13,
            DrawableRes.gridIcon14,
            DrawableRes.gridIcon15
    };

    /**
     * Pixel width left for cells after spacing; getView uses a third of it for both sides. With a
     * 1080-pixel screen and 12-pixel spacing, 1080 - 72 = 1008, so each cell is 336 pixels square.
     */
    private int itemSize;
    private Context context;

    class GridViewHolder {
        View cellView;
    }

    public GridAdapter(Context context, OnGridItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        // Screen width minus six spacings, split into three cells per row
        itemSize = AppUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(DimenRes.gridSpacing) * 6;
    }

    @Override
    public int getCount() {
        // The count follows drawableIds, which holds fifteen entries.
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;

        if(convertView == null){
            viewHolder = new GridViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutRes.gridItem, null);
            viewHolder.cellView = convertView.findViewById(IdRes.gridCell);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        final int drawableId = drawableIds[position];
        // A zero id is skipped, leaving a recycled cell with its old size, background and
        // listener.
        if(drawableId != 0) {
            // Width and height both come from itemSize / 3, so the cells stay square;
            // requestLayout applies the changed params.
            viewHolder.cellView.getLayoutParams().width  = itemSize / 3;
            viewHolder.cellView.getLayoutParams().height  = itemSize / 3;
            viewHolder.cellView.requestLayout();
            viewHolder.cellView.setBackground(context.getResources().getDrawable(drawableId));
            viewHolder.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawable id and position are captured at bind time, so a recycled cell
                    // reports the pair for the position it now shows.
                    listener.onGridItemClick(drawableId, colorIds[position]);
                }
            });
        }
        return convertView;
    }

    public interface OnGridItemClickListener {
        public void onGridItemClick(int drawableId, int colorId);
    }
}
