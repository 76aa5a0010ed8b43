/*
 * Binds file paths to grid cells, loading each image with Glide. The cell behaves according to the
 * static WorkDoneActivity.selectedPositions: while it is empty, tapping a preview opens that image
 * through the hosting activity; otherwise the tap records the position. The select button removes
 * every copy of its position and rebinds all cells. Both list fields refer to the list passed to
 * the constructor, and count and lookup use allImageList. The context must be a WorkDoneActivity,
 * because the click handler casts it.
 */
package ir.lormeto.ranghecheshm.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ir.lormeto.ranghecheshm.R;
import ir.lormeto.ranghecheshm.WorkDoneActivity;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"}) public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder>{

    private LayoutInflater inflater;
    // The constructor overwrites both initial empty lists, so both fields end up pointing to the
    // caller's list.
    private ArrayList<String> allImageList = new ArrayList<>();
    int pendingIndex = 0;
    public ArrayList<String> imageList = new ArrayList<>();
    private Context context;
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageButton selectButton;
        public View itemView;
        public ImageView imagePreview;

        public ImageViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.imagePreview = view.findViewById(R.id.gallery_image_preview_item);
            this.selectButton = view.findViewById(R.id.imgbtn_select);
        }
    }

    public GalleryAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.allImageList = imageList;
        this.imageList = imageList;
        Log.d("tag", "adapter this.allImageList :: " + this.allImageList.size());
        // Works with getItemId, which returns the position, so ids stay stable only while the list
        // order does not change.
        setHasStableIds(true);
    }

    public int getItemCount() {
        return this.allImageList.size();
    }

    // Each position gets its own view type, so RecyclerView reuses a holder only for the same
    // position.
    public int getItemViewType(int position) {
        return position;
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImage(holder, position);
    }

    public void bindImage(final ImageViewHolder holder, final int position) {

        // Glide loads the file path asynchronously into the preview, replacing whatever image the
        // holder showed before.
        Glide.with(this.context).load(this.allImageList.get(position)).into(holder.imagePreview);

        holder.imagePreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cast throws ClassCastException if the adapter was built with any context
                // other than a WorkDoneActivity.
                if (WorkDoneActivity.selectedPositions.size() == 0) {
                    ((WorkDoneActivity) GalleryAdapter.this.context).openDoneScreen(position);
                } else {
                    // In selection mode, the tap hides this cell's select button and appends the
                    // position, so repeated taps add duplicates.
                    holder.selectButton.setVisibility(View.INVISIBLE);
                    WorkDoneActivity.selectedPositions.add(position);
                }
            }
        });
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                holder.selectButton.setVisibility(View.VISIBLE);
                // Removes entries equal to this position, from the end so that no entry is skipped.
                // notifyDataSetChanged then rebinds every cell.
                for (int i = WorkDoneActivity.selectedPositions.size() - 1; i >= 0; i--) {
                    if (position == WorkDoneActivity.selectedPositions.get(i)) {
                        WorkDoneActivity.selectedPositions.remove(i);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    public long getItemId(int position) {
        return position;
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against the parent so that its layout params apply, with
        // attachToRoot false because RecyclerView adds the view itself.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_gallery_adapter, parent, false));
    }

}
