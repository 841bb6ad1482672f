/*
 * Shows a grid of photo thumbnails that are packaged as app assets, and lets the user open, share
 * or set each photo as wallpaper. PhotoAdapter builds one cell per entry of the index array, and
 * each PhotoViewHolder forwards taps to onPhotoClick and long presses to a context menu. A
 * wallpaper request first checks the external-storage write permission, keeping the chosen
 * position in pendingPosition until onRequestPermissionsResult returns. setAsWallpaper then either
 * streams the asset into WallpaperManager or copies it into the public Pictures folder, finds its
 * MediaStore URI and offers it through an ACTION_ATTACH_DATA chooser. The wallpaperInProgress flag
 * is shared with WallpaperReceiver, which shows a success toast when the system reports the
 * wallpaper changed.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery184360 extends AndromoActivity implements PhotoClickListener {
    /**
     * Computed once, when the class loads. The nested view holder also reads it to decide whether
     * to offer the wallpaper menu item.
     */
    private static boolean wallpaperEnabled = !WallpaperPolicy.isRestricted();
    private static boolean shareEnabled = true;
    /**
     * One checker is shared by every instance and is used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means the display style is not resolved yet; onCreate fills it in from LayoutHelper.
     */
    int displayMode = -1;
    /**
     * Set to 2 before a permission request so that the rationale dialog asks with the same code
     * that onRequestPermissionsResult handles in its case 2.
     */
    int permissionRequestCode;

    private int selectedIndex = -1;
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
     * by the receiver, so the success toast appears only while such a direct set is pending.
     */
    private boolean wallpaperInProgress = false;
    /**
     * Holds the adapter position picked from the context menu while the permission request is out,
     * so the callback can carry on with the same photo.
     */
    private int pendingPosition;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;

    private Uri saveImageToPictures(int position, boolean wallpaper) {
        Uri returnUri = null;
        Uri sourceUri = null;
        String sourcePath = getPhotoAssetPath(position);
        String targetFileName = "image";
        String targetExt = ".jpg";
        File targetFile = null;
        if(sourcePath != "") {
            sourceUri = Uri.parse(sourcePath);
            if(sourceUri != null) {
                String sourceFileName = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".png", because uniqueFileName appends
                // it directly to the base name.
                String sourceExt = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                if(wallpaper == true){
                    targetFileName = "wallpaper";
                    if(sourceFileName != null && "".equals(sourceFileName) == false) {
                        targetExt = sourceExt;
                    }
                }
                else {
                    // Outside the wallpaper case the base name is the whole last path segment, and
                    // the source extension is then appended to it.
                    if (sourceFileName != null && "".equals(sourceFileName) == false) {
                        targetFileName = sourceFileName;
                        targetExt = sourceExt;
                    }
                }
                File destinationDir = null;
                // From API 8 the platform call gives the public Pictures directory; older builds
                // put the same path together by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDir = new File( android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "cumpleaños cuñada");
                }
                else {
                    destinationDir = new File( android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "cumpleaños cuñada");
                }
                // The directory has to exist before uniqueFileName probes for names and before
                // FileOutputStream creates the file.
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                String fileNameBase = targetFileName;
                String absolutePath = destinationDir.getAbsolutePath();
                if(absolutePath != null) {
                    absolutePath = uniqueFileName(absolutePath, fileNameBase, targetExt);
                }
                if(absolutePath != null) {
                    returnUri = Uri.parse(absolutePath);
                    if(returnUri != null) {
                        targetFile = new File(returnUri.getPath());
                    }
                }
                if(targetFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(sourcePath);
                        copyAssetToFile(afd, targetFile);
                        // The scan request lets MediaStore index the new file. The broadcast is
                        // asynchronous, so findOrInsertMediaUri may still find no row and insert
                        // one itself.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri);
                        sendBroadcast(scanFileIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The file was not written, so there is no picture to hand on.
                        returnUri = null;
                    }
                }
            }
        }
        return returnUri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns that row's content URI. If no row matches but the file exists, it inserts a row
     * holding just the path and returns the new URI; otherwise it returns null. The cursor is
     * closed on every path.
     */
    private static Uri findOrInsertMediaUri(Context context, File file){
        Uri mediaUri = null;
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Uri sourceMediaURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String sourceMediaID = MediaStore.Images.Media._ID;
        String sourceMediaData = MediaStore.Images.Media.DATA;
        String[] projection = { sourceMediaID };

        Cursor cursor = contentResolver.query(sourceMediaURI, projection, sourceMediaData + "=? ", new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst() ) {
            int id = cursor.getInt(cursor.getColumnIndex(sourceMediaID));
            mediaUri = Uri.withAppendedPath(sourceMediaURI, String.valueOf(id));
        }
        else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(sourceMediaData, filePath);
            mediaUri = context.getContentResolver().insert( sourceMediaURI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Probes names until one is free: for base wallpaper and .jpg it tries wallpaper.jpg, then
     * wallpaper1.jpg, wallpaper2.jpg and so on. The counter is appended before the extension.
     */
    private static String uniqueFileName(String absolutePath, String fileNameBase, String targetExt) {
        String fileName = fileNameBase + targetExt;
        File file = new File(absolutePath, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = fileNameBase + i + targetExt;
            file = new File(absolutePath, fileName);
        }
        return "file://" + absolutePath + File.separator + fileName;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks until read returns -1. An IOException is
     * logged and rethrown, so the caller can discard its result.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (input != null)
                    input.close();
                // Closing the buffered output flushes its last partial buffer, so a failure here
                // also counts as a failed copy and is rethrown.
                if (output != null)
                    output.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path under Gallery184360/gallery_0/, using the
     * full-size file array rather than the thumbnail index array. The two arrays are indexed by
     * the same position, so their orders have to match, and position must lie inside the array.
     */
    private String getPhotoAssetPath(int position) {
        String sourcePath = "";
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery184360_photo_files);
        if(photoFiles[position] != "") {
            sourcePath = "Gallery184360/gallery_0/" + photoFiles[position];
        }
        return sourcePath;
    }

    /**
     * On builds before Gingerbread where PermissionHelper reports no set-as support, the asset is
     * streamed straight into WallpaperManager; all other cases go to the chooser in
     * attachAsWallpaper. The finally block closes the asset stream even if setStream throws.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled == true) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && PermissionHelper.isSetAsSupported() == false){
                String path = getPhotoAssetPath(position);
                if(path != "") {
                    try {
                        // Set before setStream, because the wallpaper-changed broadcast that
                        // clears it may arrive once the call completes.
                        wallpaperInProgress = true;
                        InputStream sourceStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager m = WallpaperManager.getInstance(this);
                            m.setStream(sourceStream);
                        } finally {
                            sourceStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch(IOException e) {
                        wallpaperInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                attachAsWallpaper(position);
            }
        }
    }

    /**
     * Copies the photo to shared storage, resolves its MediaStore content URI and offers it to
     * other apps as an ACTION_ATTACH_DATA chooser. If no activity can take it, the
     * PermissionHelper fallback runs when available; otherwise the asset is set directly, as
     * setAsWallpaper does.
     */
    private void attachAsWallpaper(int position) {
        if(wallpaperEnabled == true) {
            String path = getPhotoAssetPath(position);
            if(path != "") {
                // wallpaperEnabled is true inside this branch, so the copy is named wallpaper with
                // the source extension.
                Uri mediaUri = saveImageToPictures(position, wallpaperEnabled);
                if (mediaUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File mediaFile = new File(mediaUri.getPath());
                Uri contentUri = findOrInsertMediaUri(this,mediaFile);
                if(contentUri != null) {
                    Intent wpIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wpIntent.setDataAndType(contentUri, "image/*");
                    wpIntent.putExtra("mimeType", "image/*");
                    // The grants let the app chosen in the chooser open the content URI.
                    wpIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    wpIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent wpChooser = Intent.createChooser(wpIntent, getString(R.string.set_as_chooser_title));
                    wpChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(wpChooser);
                    }
                    catch (android.content.ActivityNotFoundException e) {
                        if (PermissionHelper.isFallbackAvailable() == true) {
                            PermissionHelper.launchFallback(this);
                        }
                        else {
                            try{
                                if(path != "") {
                                    wallpaperInProgress = true;
                                    InputStream sourceStream = getResources().getAssets().open(path);
                                    try {
                                        WallpaperManager m = WallpaperManager.getInstance(this);
                                        m.setStream(sourceStream);
                                    } finally {
                                        sourceStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            }
                            catch(IOException ioException) {
                                wallpaperInProgress = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                            catch(NullPointerException npe) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the detail activity class by name and starts it with the tapped position as the
     * index_position extra. CLEAR_TOP finishes any activities above an existing instance of it
     * instead of stacking a new one. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            final String className = "com.jaltalio.apps1.cumpleanoscunada.Gallery184360_Content";
            Class<?> content = Class.forName(className);
            Intent intent = new Intent(this, content);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        }
        catch(ClassNotFoundException e) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery184360_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The holder put its adapter position in the item id; the group id picks the action, 1 for
        // wallpaper and 3 for share, matching onCreateContextMenu.
        final int position = item.getItemId();
        // RecyclerView.NO_POSITION is the item id when the holder had no adapter position as the
        // menu was built.
        if(position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch(item.getGroupId()) {
            case 1:
                if(wallpaperEnabled == true) {
                    permissionRequestCode = 2;
                    this.pendingPosition = position;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The platform returns true here when the user denied the permission
                        // earlier without blocking further requests, so a rationale is shown
                        // first.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Cancel only dismisses the dialog, so no request is made and
                                    // pendingPosition stays unused.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery184360.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        }
                        else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                    else {
                        // The permission is already held, so the wallpaper flow starts right away.
                        setAsWallpaper(pendingPosition);
                    }
                }
                return true;
            // Group 2 is consumed with no action; the holder never adds items to it.
            case 2:
                return true;
            case 3:
                if(shareEnabled) {
                    // sharePhoto returns null for an empty asset path, and then nothing is
                    // started.
                    Intent intent = sharePhoto(position);
                    if(intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and unregistered only in onDestroy, so the success toast can still
        // appear while a chooser or another app is in front.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if(displayMode == -1) {
            displayMode = LayoutHelper.getDisplayStyle(this);
        }

        setToolbarTitle(R.string.Gallery184360_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {

            // Fit whole columns of square thumbnails across the screen width
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            // The first guess is a third of the smaller screen side.
            thumbnailSize = Math.min(disp.getWidth() / 3, disp.getHeight() / 3);
            columnCount = disp.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not a whole multiple. E.g. 1080x1000:
            // guess min(360, 333) = 333, 1080/333 = 3 but 3.24 > 3, so 4 columns.
            if(columnCount < (double)disp.getWidth() / (double)thumbnailSize) {
                columnCount = columnCount + 1;
            }
            // Recomputed so the columns fill the width, e.g. 1080/4 = 270 px per square thumbnail;
            // at most columnCount-1 pixels are left over.
            thumbnailSize = disp.getWidth() / columnCount;
            // The grid's size does not depend on its contents, which lets RecyclerView skip
            // relayout when items change.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if(layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this,4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this call into the same layout.
        AdBannerHelper.loadBanner(this,layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this,layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper request from the context menu; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved before the request, since the menu item is gone by
                    // now.
                    setAsWallpaper(pendingPosition);
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds an ACTION_SEND chooser whose stream is a content URI made of the app's asset provider
     * authority followed by the asset path, e.g.
     * .../FileAssetProvider/Gallery184360/gallery_0/a.jpg. Returns null when sharing is off or the
     * asset path is empty.
     */
    private Intent sharePhoto(int position) {
        Intent shareIntent = null;
        if(shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String sourcePath = getPhotoAssetPath(position);
            if (sourcePath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.jaltalio.apps1.cumpleanoscunada.provider.FileAssetProvider/" + sourcePath));

                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Shows one cell per entry of the thumbnail index array, loading each image through the shared
     * ImageCache from the same gallery_0 asset folder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageLoader = null;
        int photoFilesArrayId = R.array.Gallery184360_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoClickListener clickListener;
        private final LayoutInflater inflater;
        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder below, so the cast holds.
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if(photoHolder != null && photoHolder.thumbnail != null) {
                String source = "Gallery184360/gallery_0/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, source);
                // The view is tagged with its source before the cache call. If a drawable comes
                // back at once, it is set and the tag is cleared; otherwise the tag stays and the
                // ImageLoadTask built for this view and source is what getDrawable received.
                photoHolder.thumbnail.setTag(source);
                BitmapDrawable bitmap = imageLoader.getDrawable(source, task);
                if (bitmap != null) {
                    photoHolder.thumbnail.setImageDrawable(bitmap);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }


        /**
         * Makes each thumbnail a square of thumbnailSize pixels, forwards taps with the current
         * adapter position, and builds the long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is attached only if at least one of its two actions can be
                // offered.
                if(wallpaperEnabled == true || shareEnabled == true){
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if(clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has
                    // no current position, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled == true) {
                    // The position goes in as the item id so onContextItemSelected can read it
                    // back; group 1 marks the wallpaper action and group 3 the share action.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled == true) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Declared as an inner class so it can read and clear the activity's wallpaperInProgress flag;
     * the success toast shows once per direct set, and the flag is then reset.
     */
    final class WallpaperReceiver extends BroadcastReceiver{

        private WallpaperReceiver(){}

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperInProgress == true) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInProgress = false;
            }
        }
    }
}
