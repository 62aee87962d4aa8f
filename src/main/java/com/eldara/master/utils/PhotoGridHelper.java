/*
 * Builds a horizontal row of image thumbnails in a LinearLayout from a list of paths. An add tile
 * that opens the image selector is shown while there are fewer than three images. The list belongs
 * to the caller, and every remove click deletes from it, so the caller sees each change. render
 * sizes tiles from the screen width and makes its own add tiles, while renderEditable uses the
 * caller's add button and keeps an extra view last. The click listeners read the activity that
 * render stores.
 */
package com.eldara.master.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldara.master.R;
import com.eldara.master.ui.CmImgSelectorActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoGridHelper {
    private LinearLayout container;
    private ArrayList<String> imagePaths;
    /**
     * Counts the add tiles that ImageItemClickListener has added since the last render. render
     * resets it to zero.
     */
    private int addShownCount = 0;
    /**
     * Tracks whether the caller's add button is in the container in editable mode, so a removal
     * re-adds it only once.
     */
    private boolean addVisible = true;
    private ImageView addButton;
    private Activity activity;
    private boolean showAddButton = false;
    private View.OnClickListener addClickListener;

    public PhotoGridHelper(ArrayList<String> imagePaths, LinearLayout container, boolean showAddButton){
        this.container = container;
        this.imagePaths = imagePaths;
        this.showAddButton = showAddButton;
    }

    public PhotoGridHelper(ArrayList<String> imagePaths, LinearLayout container, boolean showAddButton, View.OnClickListener clickListener){
        this.container = container;
        this.imagePaths = imagePaths;
        this.showAddButton = showAddButton;
        addClickListener = clickListener;
    }

    public void render(Activity activity){

        int sidePadding = activity.getResources().getDimensionPixelOffset(R.dimen.px60);
        int spanCount = activity.getResources().getDimensionPixelOffset(R.dimen.px30);

        // Three tiles share the width left after both side paddings and two gaps, minus 30 pixels.
        // Example: a 1080-pixel screen, 60-pixel padding and a 30-pixel gap give (1080 - 120 - 60)
        // / 3 = 300, then 270.
        int spanWidth = (activity.getResources().getDisplayMetrics().widthPixels-sidePadding*2-spanCount*2)/3;
        spanWidth = spanWidth - 30;

        int addButtonPadding = activity.getResources().getDimensionPixelOffset(R.dimen.px22);

        // Stored before any listener is built, because ImageItemClickListener reads it in its
        // field initializer.
        this.activity = activity;

        container.removeAllViews();
        addShownCount = 0;

        // With no images, only the add tile is shown. If showAddButton is false, the container is
        // simply left empty.
        if((imagePaths == null || imagePaths.size()<1) && showAddButton ){

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(spanWidth,spanWidth);

            ImageView addView = new ImageView(activity);
            addView.setPadding(0, addButtonPadding, addButtonPadding, 0);
            addView.setLayoutParams(params);
            addView.setImageResource(R.drawable.icon_add_pic);
            container.addView(addView);

            if(addClickListener == null) {
                addView.setOnClickListener(new AddPhotoClickListener());
            }
            else {
                addView.setOnClickListener(addClickListener);
            }

        }
        else if(imagePaths != null){
            container.setVisibility(View.VISIBLE);
            int i = 0;
            for(String imgPath : imagePaths){
                i++;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(spanWidth,spanWidth);


                View itemView = activity.getLayoutInflater().inflate(R.layout.item_create_ques, container,false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_ques_img_raw);
                ImageView removeView = (ImageView) itemView.findViewById(R.id.iv_add_ques_del);

                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                params3.setMargins(0,addButtonPadding,addButtonPadding,0);
                imageView.setLayoutParams(params3);

                if(imgPath.startsWith("http://") || imgPath.startsWith("https://")){
                    ImageLoader.getInstance().displayImage(imgPath,imageView);
                }else{
                    ImageLoader.getInstance().displayImage("file://" + imgPath, imageView);
                }

                itemView.setLayoutParams(params);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(spanWidth, spanWidth);

                ImageItemClickListener itemClickListener = new ImageItemClickListener(itemView, imgPath, params);
                removeView.setOnClickListener(itemClickListener);

                params2.gravity = Gravity.CENTER;
                // Every tile gets the gap as its right margin except the third when it is also the
                // last, so a full row of three ends flush.
                if(i == imagePaths.size() && i == 3){
                    params2.setMargins(0, 0, 0, 0);
                }
                else{
                    params2.setMargins(0,0,spanCount,0);
                }

                container.addView(itemView,params2);

                // With fewer than three images, the add tile goes after the last one. With three
                // or more, no add tile is drawn.
                if(imagePaths.size()<3 && showAddButton){
                    if(i == imagePaths.size()){
                        ImageView addView = new ImageView(activity);
                        addView.setLayoutParams(params2);
                        addView.setPadding(0, addButtonPadding, addButtonPadding, 0);
                        addView.setImageResource(R.drawable.icon_add_pic);
                        container.addView(addView);

                        if(addClickListener == null) {
                            addView.setOnClickListener(new AddPhotoClickListener());
                        }
                        else {
                            addView.setOnClickListener(addClickListener);
                        }
                    }
                }
            }
        }
    }

    public void renderEditable(Activity activity, ImageView addButton, ImageView recommendView){

        // An empty list hides the container but leaves its old views in place.
        if(imagePaths == null || imagePaths.size()<1){
            container.setVisibility(View.GONE);
        }
        else{
            this.addButton = addButton;
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            for(String imgPath : imagePaths){
                View itemView = activity.getLayoutInflater().inflate(R.layout.item_create_ques, container,false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_ques_img_raw);
                ImageView removeView = (ImageView) itemView.findViewById(R.id.iv_add_ques_del);

                ImageLoader.getInstance().displayImage("file://" + imgPath, imageView);

                ImageRemoveListener removeListener = new ImageRemoveListener(itemView, imgPath);
                removeView.setOnClickListener(removeListener);

                container.addView(itemView);
            }

            // The caller's add button goes after the thumbnails only while there is room for
            // another image. The extra view always goes last.
            if(imagePaths.size()<3){
                container.addView(addButton);
                addVisible = true;
            }
            else{
                addVisible = false;
            }

            container.addView(recommendView);
        }
    }

    class AddPhotoClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            CmImgSelectorActivity.start(20, 3,true, imagePaths , "", 0, activity, null);
        }
    }

    public class ImageRemoveListener implements View.OnClickListener{
        private View itemView;
        private String imgPath;

        public ImageRemoveListener(View itemView, String imgPath){
            this.itemView = itemView;
            this.imgPath = imgPath;
        }

        @Override
        public void onClick(View v) {
            // With duplicate paths, remove drops the first equal entry, while this tile's own view
            // is the one removed.
            if(imagePaths.contains(imgPath)){
                imagePaths.remove(imgPath);
            }
            container.removeView(itemView);

            // The add button is re-inserted at the index equal to the new list size, right after
            // the remaining thumbnails and before the extra view. Example: with three images,
            // removing one leaves two, so it goes in at index 2.
            if(!addVisible && imagePaths.size() < 3) {
                container.addView(addButton, imagePaths.size());
                addVisible = true;
            }
        }
    }

    /**
     * Remove handler for the tiles that render draws. params is the tile's size and is reused for
     * any add tile it creates.
     */
    public class ImageItemClickListener implements View.OnClickListener{
        private View itemView;
        private String imgPath;
        private RelativeLayout.LayoutParams params;
        int addButtonPadding = activity.getResources().getDimensionPixelOffset(R.dimen.px22);

        public ImageItemClickListener(View itemView, String imgPath, RelativeLayout.LayoutParams params){
            this.itemView = itemView;
            this.imgPath = imgPath;
            this.params = params;
        }

        @Override
        public void onClick(View v) {

            if(params == null){
                if(imagePaths.contains(imgPath)){
                    imagePaths.remove(imgPath);
                }
                container.removeView(itemView);

                if(!addVisible && imagePaths.size() < 3) {
                    container.addView(addButton, imagePaths.size());
                    addVisible = true;
                }

                return;
            }

            // Removing from a full row of three adds one add tile. addShownCount limits this to
            // once per render, and render resets it.
            if(imagePaths.size() == 3 && addShownCount == 0 && showAddButton){
                addShownCount ++;

                ImageView addView = new ImageView(activity);
                addView.setLayoutParams(params);
                addView.setPadding(0, addButtonPadding, addButtonPadding, 0);
                addView.setImageResource(R.drawable.icon_add_pic);
                container.addView(addView);

                if(addClickListener == null) {
                    addView.setOnClickListener(new AddPhotoClickListener());
                }
                else {
                    addView.setOnClickListener(addClickListener);
                }

            }

            // Example: with three images, the first removal appends an add tile and then drops the
            // thumbnail, leaving two images and one add tile. A second removal finds two images
            // and adds nothing.
            if(imagePaths.contains(imgPath)){
                imagePaths.remove(imgPath);
            }
            container.removeView(itemView);
        }
    }
}
