/*
 * Shows a gallery of image assets as a grid or list of square thumbnails. Tapping one opens a
 * pager activity at that position, and a long press offers commands to set the image as wallpaper
 * or share it. PhotoAdapter reads thumbnail file names from one string array and loads them
 * through ImageCache. The wallpaper and share actions rebuild asset paths from a second array,
 * indexed by the same adapter position. The holder's long-press menu carries the position as item
 * id and the action as group id. Setting a wallpaper may first request storage permission, with
 * pendingPosition holding the target until the result arrives; the wallpaperPending flag lets
 * WallpaperReceiver report success once.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

/**
 * A class representing the activity view layout for the gallery
 */
public class Gallery223688 extends AndromoActivity implements PhotoClickListener
{
	/**
	 * Binds each entry of the index file-name array to a thumbnail. Item count is the array
	 * length, so an empty array yields an empty grid.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		/**
		 * Set in the constructor before the names are read from it.
		 */
		int photoFilesArrayId = 0;

		/**
		 * Holds one grid entry. Taps are forwarded by adapter position, and a long-press menu is
		 * built whose item ids carry that position back to the activity.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements 
			View.OnClickListener, View.OnCreateContextMenuListener
		{
			/**
			 * Looked up once per inflated entry view; when the layout has no thumbnail view it
			 * stays null and binding skips this holder.
			 */
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			/**
			 * thumbSize is used for both width and height, so every thumbnail is square.
			 */
			public PhotoViewHolder(View entryView, int thumbSize,
				PhotoClickListener onClickListener)
			{
				super(entryView);
				clickListener = onClickListener;

				entryView.setOnClickListener(this);
				// The long-press menu listener is attached only when at least one command is
				// offered, so with both static flags false a long press shows nothing. The flags
				// are read here, so holders created earlier keep the earlier setting.
				if (canSetWallpaper || canShare)
				{
					entryView.setOnCreateContextMenuListener(this);
				}
				// view objects
				thumbnail = entryView.findViewById(R.id.thumbnail);
				// set thumbnail view size
				if (thumbnail != null)
				{
					ViewGroup.LayoutParams thumbnailViewParams;
					// Gives the thumbnail thumbSize for both width and height.
					thumbnailViewParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					if (thumbnailViewParams != null)
					{
						thumbnail.setLayoutParams(thumbnailViewParams);
					}
				}
			}

			// required for click handling
			@Override
			public final void onClick(View view)
			{
				// A null listener turns taps into no-ops.
				if (clickListener != null)
				{
					// The position may be RecyclerView.NO_POSITION if the holder is unbound; it is
					// passed on as is.
					int position = getAdapterPosition();
					clickListener.onPhotoClick(position);
				}
			}

			// required for long press context menu
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, 
				ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes each menu item's id and the group id names the command;
				// onContextItemSelected reads both back, which is how the chosen photo survives
				// until a command is picked.
				int position = getAdapterPosition();

				// add menu commands
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper)
				{
					// Group 1 routes to the wallpaper branch of onContextItemSelected.
					menu.add(CONTEXT_GROUP_WALLPAPER, position, 
						Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (canShare)
				{
					// Group 3 routes to the share branch.
					menu.add(CONTEXT_GROUP_SHARE, position, Menu.NONE, 
						R.string.photo_context_menu_share);
				}
			}
		}

		// members for PhotoAdapter
		private final LayoutInflater inflater;
		/**
		 * Read once in the constructor; position indexes straight into it.
		 */
		String[] fileNames;
		Resources resources;
		private ImageCache imageCache = null;
		// attributes for PhotoAdapter
		private int thumbSize;
		/**
		 * Passed to every holder created in onCreateViewHolder.
		 */
		private PhotoClickListener clickListener;

		/**
		 * File names are read eagerly here, so the item count stays fixed for the adapter's
		 * lifetime.
		 */
		public PhotoAdapter(Context context, int thumbSize,
			PhotoClickListener onClickListener)
		{
			inflater = LayoutInflater.from(context);

			imageCache = ImageCache.getInstance(context);
			photoFilesArrayId = R.array.Gallery223688_photo_index_files;
			resources = context.getResources();
			fileNames = resources.getStringArray(photoFilesArrayId);

			this.thumbSize = thumbSize;
			clickListener = onClickListener;
		}

		@Override
		public final int getItemCount()
		{
			return fileNames.length;
		}

		/**
		 * Builds the asset path for the position and asks the shared cache for it; a hit is shown
		 * at once.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder photoHolder = (PhotoViewHolder)holder;

			if ((photoHolder != null) && (photoHolder.thumbnail != null))
			{
				String assetPath = "";
				final String assetFolderName = "Gallery223688/gallery_1";
				// Example: position 0 with name "a.jpg" gives "Gallery223688/gallery_1/a.jpg".
				assetPath = assetFolderName + "/" + fileNames[position];
				ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, assetPath);
				// The tag is set to the path before the lookup and cleared only on a cache hit, so
				// a view still waiting for its image carries the path it was last bound to.
				photoHolder.thumbnail.setTag(assetPath);
				BitmapDrawable cachedBitmap;
				// The task is handed to the cache together with the path; on a null result the
				// thumbnail is left unchanged here.
				cachedBitmap = imageCache.getDrawable(assetPath, task);
				if (cachedBitmap != null)
				{
					photoHolder.thumbnail.setImageDrawable(cachedBitmap);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView attaches entry views itself.
			View entryView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(entryView, thumbSize, clickListener);
		}
	}

	// context menu group IDs
	private static final int CONTEXT_GROUP_WALLPAPER = 1;
	/**
	 * Value 2 is not a menu group here; onContextItemSelected treats it as an empty case.
	 */
	private static final int CONTEXT_GROUP_SHARE = 3;
    // whether the wallpaper and share commands are offered
	private static boolean canSetWallpaper = !WallpaperPolicy.isRestricted();
	private static boolean canShare = true;

	/**
	 * -1 means not yet read; onCreate fills it from LayoutHelper.
	 */
	int displayMode = -1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	// request code of the pending storage permission request
	int permissionRequestCode;
	/**
	 * Written before any permission request so onRequestPermissionsResult knows which photo to
	 * use.
	 */
	private int pendingPosition;
	private int selectedPosition = -1;
	// wallpaper receiver variables
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, one call each per activity instance.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	// helper object to judge when NOT to display parent navigation
	private static AndromoActivity.ParentChecker m_ParentChecker = new AndromoActivity.ParentChecker();
	// variables for determining grid/list layout
	private int thumbSize = 0;
	/**
	 * Computed in onCreate from the display width and reused to size the grid.
	 */
	private int columnCount = 0;
	// 0: list, 1: grid
	private int layoutMode = 1;

	/**
	 * Save an asset in the photo album and return its URI
	 * @param targetPosition - the position of the asset to save
	 * @param asWallpaper - whether to save as a wallpaper image
	 * @return the URI of the inserted file if saved, null if not
	 */
	private Uri savePhotoToPictures(int targetPosition, boolean asWallpaper)
	{
		Uri photoUri = null;
		String photoPath = getAssetPath(targetPosition);

		if (photoPath != "")
		{
			Uri assetUri = null;
			assetUri = Uri.parse(photoPath);
			if (assetUri != null)
			{
				String assetFile = assetUri.getLastPathSegment();
				// Example: "flower.jpg" gives saveExt ".jpg".
				int extensionIndex = assetFile.lastIndexOf(".");
				String saveExt = assetFile.substring(extensionIndex);
				String saveName = "";
				// For a wallpaper the base name becomes "wallpaper" with the asset's extension, so
				// "flower.jpg" is saved as "wallpaper.jpg", or "wallpaper1.jpg" and so on when
				// that name is taken.
				if (asWallpaper)
				{
					if ((assetFile != null) && (!"".equals(assetFile)))
					{
						saveExt = assetFile.substring(assetFile.lastIndexOf("."));
						assetFile = "wallpaper";
					}
					else
					{
						assetFile = "wallpaper";
						saveExt = ".jpg";
					}
					saveName = assetFile;
				}
				else
				{
					if ((assetFile != null) && (!"".equals(assetFile)))
					{
						saveName = assetFile;
					}
					else
					{
						saveName = "image";
						saveExt = ".jpg";
					}
				}

				File albumStorageDir = null;
				// API 8 and later ask for the public Pictures directory; older builds form the
				// same Pictures path under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					albumStorageDir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "cumplea\u00f1os cu\u00f1ada");
				}
				else
				{
					albumStorageDir = new File(Environment.getExternalStorageDirectory() + 
						File.separator + "Pictures" + File.separator + "cumplea\u00f1os cu\u00f1ada"); 
				}

				// A folder that could not be created shows up later as an IOException when the
				// copy opens the target, which sets the result to null.
				if (!albumStorageDir.exists())
				{
					albumStorageDir.mkdirs();
				}
				String saveDir = albumStorageDir.getAbsolutePath();
				if (saveDir != null)
				{
					String saveUri = buildUniqueFileUri(saveDir, saveName, saveExt);
					if (saveUri != null)
					{
						photoUri = Uri.parse(saveUri);
					}
				}
				// We copy the file into the Pictures folder here for use by other apps
				File targetFile = null;
				if (photoUri != null)
				{
					targetFile = new File(photoUri.getPath());
				}
				if (targetFile != null)
				{
					try
					{
						// openFd throws an IOException for an asset it cannot open as a
						// descriptor, which lands in the catch below.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(assetFd, targetFile);
						// The scan broadcast asks the media scanner to index the new file so other
						// apps can find it.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
						sendBroadcast(scanIntent);
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
						// The file was not written, so there is no picture to hand on.
						photoUri = null;
					}
				}
			}
		}

		return photoUri;
	}

    /**
     * Get a content media Uri given the corresponding file Uri
     *
     * @param context the context to use when querying the media database
     * @param imageFile the image file Uri from which we will get the content media Uri
     * @return the corresponding content media Uri, or null if not found
     */
    private static Uri findMediaUri(Context context, File imageFile)
    {
        // Looks up the image's MediaStore row by its DATA path. A match gives EXTERNAL_CONTENT_URI
        // with the row id appended, e.g. id 42 gives ".../42". With no match and an existing file,
        // a row holding only DATA is inserted and its Uri returned; otherwise the result is null.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
            new String[] { filePath }, null);
        Uri mediaUri = null;

        if (cursor != null && cursor.moveToFirst())
        {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int imageId = cursor.getInt(columnIndex);
            // Return the content media URI
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        }
        // If the image does not exist yet in the media database, add it
        else
        {
            // sendBroadcast is asynchronous, so just after a save the scanner may not have added
            // the row yet; this branch adds it directly.
            if (imageFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                mediaUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // Closed after either branch so the cursor is released whether or not a row matched.
        if (cursor != null)
        {
            cursor.close();
        }

        return mediaUri;
    }

    private static String buildUniqueFileUri(String fileDir, String fileName, String fileExt)
    {
        String uniqueUri = null;
        String newFileName = fileName + fileExt;
        File testFile = new File(fileDir, newFileName);
        // Note that new File() does NOT create a new file, 
        // it only binds the path string to fileDir and fileName
        int fileIndex = 0;
        while (testFile.exists())
        {
            ++fileIndex;
            newFileName = fileName + fileIndex + fileExt;
            testFile = new File(fileDir, newFileName);
        }
        uniqueUri = "file://" + fileDir + File.separator + newFileName;

        return uniqueUri;
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFd, File fileTarget) throws IOException
    {
        InputStream inStream = null;
        OutputStream outStream = null;

        try 
        {
            // Copies in 8 KB chunks until read returns -1 at end of asset.
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(assetFd.createInputStream());
            // try to open the target file
            outStream = new BufferedOutputStream(new FileOutputStream(fileTarget));
            // stream the opened file
            int nRead=0;
            while ((nRead = inStream.read(buffer)) != -1) 
            {
                    outStream.write(buffer, 0, nRead);
            }
        } 
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // Rethrown so savePhotoToPictures can clear its Uri and report no saved picture.
            throw(ioe);
        }
        finally
        {
            // close the streams
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
                if (outStream != null)
                {
                    // Closing the buffered output flushes its remaining bytes, so a late write
                    // failure also surfaces here as an IOException.
                    outStream.close();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw(ioe);
            }
        }
    }

	private String getAssetPath(int index)
	{
		// Reads the photo_files array, not the adapter's photo_index_files array, using the same
		// position, so the two arrays must list photos in the same order.
		String assetFolderName = "Gallery223688" + "/" + "gallery_1";
		String filePaths[] = null;
		filePaths = getResources().getStringArray(R.array.Gallery223688_photo_files);

		String photoPath = "";
		// An empty entry leaves the result as "", which every caller checks before acting.
		if (filePaths[index] != "")
		{
			photoPath = assetFolderName + "/" + filePaths[index];
		}

		return photoPath;
	}

	private void setWallpaper(int targetPosition)
	{
        // On API 9 and later, or when PermissionHelper reports set-as support, the chooser path in
        // setAsImage is used; otherwise the asset is streamed straight into WallpaperManager.
        if (canSetWallpaper)
        {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (PermissionHelper.isSetAsSupported()))
            {
                setAsImage(targetPosition);
            }
            else
            {
                String photoPath = getAssetPath(targetPosition);
                if (photoPath != "")
                {
                    try
                    {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast finds the
                        // flag set and shows the success toast.
                        wallpaperPending = true;
                        InputStream assetStream = getResources().getAssets().open(photoPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        }
                        finally
                        {
                            // The inner finally closes the asset stream even when setStream
                            // throws.
                            assetStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioe)
                    {
                        // if it fails, don't wait for an event that will never happen
                        wallpaperPending = false;
                        Toast errorToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        errorToast.show();
                    }
                }
            }
        }
	}

	private void setAsImage(int targetPosition)
	{
        if (canSetWallpaper)
        {
            String photoPath = getAssetPath(targetPosition);
            if (photoPath != "")
            {
                // canSetWallpaper is true here, so the copy is saved under the "wallpaper" name.
                Uri saveUri = savePhotoToPictures(targetPosition, canSetWallpaper);
                if (saveUri == null)
                {
                    Toast errorToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    errorToast.show();
                    return;
                }
                File setFile = new File(saveUri.getPath());
                Uri setUri = findMediaUri(this, setFile);
                if (setUri != null)
                {
                    // ACTION_ATTACH_DATA with an image type lets the user pick the app that uses
                    // the image; the grant flags let that app read and write the Uri.
                    Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setIntent.setDataAndType(setUri, "image/*");
                    setIntent.putExtra("mimeType", "image/*");
                    setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    
                    Intent chooserIntent = Intent.createChooser(setIntent, 
                        getString(R.string.set_as_chooser_title));

                    // NEW_TASK lets the chosen app start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try
                    {
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        // When no activity can handle the chooser, PermissionHelper's fallback is
                        // tried first, then a direct WallpaperManager set.
                        if (PermissionHelper.isFallbackAvailable())
                        {
                            PermissionHelper.launchFallback(this);
                        }
                        else
                        {
                            // no chooser available, set the wallpaper directly
                            try
                            {
                                if (photoPath != "")
                                {
                                    try
                                    {
                                        // Same flag as in setWallpaper, so the receiver reports
                                        // success for this path too.
                                        wallpaperPending = true;
                                        InputStream assetStream = getResources().getAssets().open(photoPath);
                                        try
                                        {
                                            WallpaperManager.getInstance(this).setStream(assetStream);
                                        }
                                        finally
                                        {
                                            assetStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException ioe)
                                    {
                                        wallpaperPending = false;
                                        Toast errorToast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                        errorToast.show();
                                    }
                                }
                            }
                            catch (NullPointerException npe)
                            {
                            }
                        }
                    }
                }
            }
        }
	}

    @Override
    protected boolean isDetailActivity() { return false; }

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery223688_activity_title); }
	@Override
	protected String getActivityTypeForAnalytics() { return "Photo Index"; }

	@Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	public String[] getParentClassNamesArray()
	{
		// Names of activities treated as parents by the base activity's navigation.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() { return m_ParentChecker.check(this, "material"); }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	// launches the photo view activity
	@Override
	public final void onPhotoClick(int position)
	{
		try
		{
			// Builds the pager activity's class name at run time: "Gallery" + 223688 + "_Content"
			// gives "Gallery223688_Content" in the app package. If no such class exists, the
			// ClassNotFoundException is caught and the tap does nothing.
			String viewPager = "Gallery" + 223688 + "_Content";
			String viewPagerPackageName = "com.jaltalio.apps1.cumpleanoscunada";
			Class viewPagerClass = Class.forName(viewPagerPackageName + "." + viewPager);

			Intent viewPagerIntent = new Intent(Gallery223688.this, viewPagerClass);
			// CLEAR_TOP reuses an existing pager already on the back stack instead of stacking
			// another copy.
			viewPagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The pager reads the tapped position from the "index_position" extra.
			viewPagerIntent.putExtra("index_position", position);
			ActivityLauncher.start(Gallery223688.this, viewPagerIntent);
		}
		catch (ClassNotFoundException cnfe)
		{
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    return super.onOptionsItemSelected(item);
	}

	// override the context menu selection
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Returns true for commands handled here; anything else is passed to super.
		boolean contextItemSelected = true;
		// The item ID is the adapter position set in onCreateContextMenu. RecyclerView.NO_POSITION
		// means the holder was not bound, so it is passed to super.
		int targetPosition = item.getItemId();
		
		if (targetPosition != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{
				case CONTEXT_GROUP_WALLPAPER: 
					if (canSetWallpaper)
					{
						// Request code 2 matches case 2 in onRequestPermissionsResult;
						// pendingPosition is stored so the callback can finish the job.
						permissionRequestCode = 2;
						pendingPosition = targetPosition;
						if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// When a rationale should be shown, a dialog explains the request
							// first; only its OK button triggers the request, so Cancel drops the
							// command.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
								{
									@Override
									public final void onClick(DialogInterface dialog, int which)
									{
										if (which == DialogInterface.BUTTON_POSITIVE)
										{
											ActivityCompat.requestPermissions(Gallery223688.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												permissionRequestCode);
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
									.setPositiveButton(android.R.string.ok, dialogListener)
									.setNegativeButton(android.R.string.cancel, dialogListener).create().show();
								// Stops here; the wallpaper is set later from
								// onRequestPermissionsResult if permission is granted.
								break;
							}
							ActivityCompat.requestPermissions(this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							break;
						}
						// Reached only when storage permission is already granted.
						setWallpaper(pendingPosition);
					}
					break;
				// Consumes item group 2 without doing anything, so it returns true.
				case 2:
					break;
				case CONTEXT_GROUP_SHARE: 
					if (canShare)
					{
						Intent shareIntent = null;
						if (canShare)
						{
							shareIntent = new Intent(Intent.ACTION_SEND);
							// Shared as image/jpeg whatever the asset's extension.
							shareIntent.setType("image/jpeg");
							String photoPath = getAssetPath(targetPosition);
							if (photoPath != "")
							{
								// The stream Uri is the provider authority followed by the asset
								// path, e.g.
								// ".../FileAssetProvider/Gallery223688/gallery_1/flower.jpg"; an
								// empty path cancels the share.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.jaltalio.apps1.cumpleanoscunada.provider.FileAssetProvider/"+photoPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else
							{
								shareIntent = null;
							}
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				default: 
					// Unknown groups go to super so other context menus keep working.
					contextItemSelected = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			contextItemSelected = super.onContextItemSelected(item);
		}

		return contextItemSelected;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        switch (requestCode)
        {
            case 2:
            {
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before indexing.
                if ((grantResults.length > 0) && 
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setWallpaper(pendingPosition);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setup the wallpaper receiver
		IntentFilter wallpaperFilter  = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered early so a wallpaper change caused from this screen is always heard.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// initialize the display mode to the pref value
		if (displayMode == -1)
		{
			// Read only once, while displayMode still holds -1.
			displayMode = LayoutHelper.getDisplayStyle(this);
		}

		setToolbarTitle(R.string.Gallery223688_activity_title);

		recyclerView = findViewById(R.id.recycler);

		// if there is a recycler view, use it for the grid
		if (recyclerView != null)
		{
			// determine thumb size and column count
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Example on a 1000x1920 display: min(333, 640) = 333, 1000 / 333 = 3, and 3 < 3.003
			// bumps it to 4 columns, so thumbSize becomes 1000 / 4 = 250. On 1080x1920 the count
			// stays 3 and thumbSize is 360.
			thumbSize = (Math.min(display.getWidth()/3, display.getHeight()/3));
			columnCount = display.getWidth() / thumbSize;
			if (columnCount < ((double) display.getWidth() / (double) thumbSize))
			{
				++columnCount;
			}
			// recalculate thumbSize
			thumbSize = display.getWidth()/columnCount;

			// Fixed size means item changes never resize the RecyclerView itself.
			recyclerView.setHasFixedSize(true);

			// configure the layout manager based on the layout mode
			switch (layoutMode)
			{
				// layoutMode 1 gives a grid of columnCount columns; 0 or any other value gives a
				// single-column list.
				case 1:
					// Set the number of columns in the grid.
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// build and set the recyclerView's adapter
			adapter = new PhotoAdapter(this, thumbSize, this);

			// grid layout mode requires decoration to handle spacing between entries
			if (layoutMode == 1)
			{
				// Added only in grid mode, with a spacing value of 4.0f.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}

			recyclerView.setAdapter(adapter);
		}

		// display ads
		AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
    }

	// delayed display of ads
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Loads the banner again once the base class signals the delayed ad load.
		AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
	}

	/**
	 * Reports a successful wallpaper change that this activity started.
	 */
	final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Changes made elsewhere arrive with the flag false and are ignored; clearing it
			// afterwards gives one toast per set.
			if (wallpaperPending)
			{
				Toast successToast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				successToast.show();

				wallpaperPending = false;
			}
		}
	}
}
