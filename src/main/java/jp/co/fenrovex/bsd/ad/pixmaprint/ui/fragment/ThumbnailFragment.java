/*
 * Shows the photos passed in the fragment arguments as a thumbnail grid, tells the host activity
 * which cell was tapped, and fills the cells in the background. onCreate reads the rotation flags,
 * the image list, the selected position and the edit-mark flags from the arguments. onCreateView
 * picks the landscape or portrait grid and creates the adapter. onResume builds one GalleryItem
 * per image, starts a ThumbnailLoadTask with the adapter, then attaches the adapter, whose
 * bindView asks that loader for cached bitmaps and requests missing ones. onPause cancels the
 * loader, so loading only runs between resume and pause.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.print.image.ImageUtil;
import app.gallery.bitmap.GalleryItem;
import app.gallery.bitmap.ImageItem;
import app.gallery.bitmap.ThumbnailLoadTask;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.util.ArrayList;

/**
 * サムネイル表示 Fragment です.
 *
 * 引数によって, 表示する写真や, 回転した写真の指定を行うことができます.
 */
public class ThumbnailFragment extends Fragment {

	/**
	 * Set in onAttach only when the activity implements OnSelectionChangeListener and cleared in
	 * onDetach; while it is null, taps still update selection but notify nobody.
	 */
	public OnSelectionChangeListener listener = null;//リスナー実装オブジェクト(アタッチ/デタッチで連動)
	public AdapterView gridView = null;//グリッド表示ビュー
	public ThumbnailAdapter adapter = null;//グリッド表示ビューのアダプタ
	public TextView countText = null;//枚数表示ビュー
	//引数1:ThumbnailFragment.ARG_ROTATES
	public boolean[] rotates = null;
	//引数2:ThumbnailFragment.ARG_IMAGE_DATA
	public ArrayList<ImageItem> imageData = null;
	//引数3:ThumbnailFragment.ARG_SELECTION
	public int selection = AdapterView.INVALID_POSITION;
	//引数4:ThumbnailFragment.ARG_EDIT_MARK_FLAG
	public boolean[] editMarks = null;
	//サムネイルロード用スレッド
	public ThumbnailLoadTask loader = null;
	

	//-----------------------------------
	// 初期化処理
	//-----------------------------------

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnSelectionChangeListener) {
			listener = (OnSelectionChangeListener)activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments every field keeps its default, so imageData stays null, the grid is
		// empty and the count shows 0.
		Bundle bundle = getArguments();
		if (bundle != null) {

			//回転情報
			rotates = bundle.getBooleanArray(
					"ThumbnailFragment.ARG_ROTATES");
			//写真情報
			imageData = bundle.getParcelableArrayList(
					"ThumbnailFragment.ARG_IMAGE_DATA");
			//選択位置
			selection = bundle.getInt(
					"ThumbnailFragment.ARG_SELECTION");
            //編集マーク用情報
            editMarks = bundle.getBooleanArray(
                    "ThumbnailFragment.ARG_EDIT_MARK_FLAG");
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			                 ViewGroup container, Bundle state) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_thumbnail, container, false);
		
		//グリッドの取得
		if (getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE) {
			// The layout holds two grids; landscape uses grid_wide and portrait uses grid, so only
			// one of them ever gets the adapter.
			gridView = (AdapterView)v.findViewById(R.id.grid_wide);
		} else {
			gridView = (AdapterView)v.findViewById(R.id.grid);
		}
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		//情報のセット
		if (gridView != null) {
			// The adapter is not attached yet; onResume applies the selection again after
			// setAdapter and clamps it to the item count.
			gridView.setSelection(this.selection);
			adapter = new ThumbnailAdapter(getActivity());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						                View view, int position, long id) {
					// A repeated tap on the current cell sends no callback: with selection 2,
					// tapping 2 does nothing, while tapping 3 stores 3 and then notifies the
					// listener.
					if (selection != position) {
						selection = position;
						if (listener != null)
							listener.onSelectionChanged(position);
					}
				}
			});
		}
		
		//枚数情報
		countText = (TextView)v.findViewById(R.id.photo_count);
		if (countText != null) {
			// The count comes from imageData directly, not from the adapter, because the adapter
			// may not exist yet; a null list shows 0.
			countText.setText(((Activity)getActivity())
							  .getString(R.string.photo_count,
								 		 Integer.valueOf(imageData == null ? 0 : imageData.size())));
		}
		
		return v;
	}

	// リスナーからデタッチ.
	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	/**
	 * サムネイル表示用の非同期タスクの実行をキャンセルします.
	 */
	@Override
	public void onPause() {
		// Nulling the loader makes onResume build a new one, and bindView calls during the pause
		// see no loader and show progress.
		if (loader != null) {
			loader.cancelLoading();
			loader = null;
		}
		super.onPause();
	}

	/**
	 * 表示する写真を指定してサムネイルの読み込みを開始します.
	 *
	 * @see ThumbnailLoadTask
	 */
	@Override
	public void onResume() {
		super.onResume();

		//既存のタスクのキャンセル
		if (loader != null) {
			loader.cancelLoading();
			loader = null;
		}

		//タスクの作成 & 実行
		loader = new ThumbnailLoadTask();
		ContentResolver resolver =
				((Activity)getActivity()).getContentResolver();
		ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
		// The same index i reads imageData and rotates, so rotates needs at least as many entries
		// as imageData; item order matches adapter positions.
		for (int i = 0; imageData != null && i < imageData.size(); i++) {
			Uri uri = imageData.get(i).uri;
			items.add(new GalleryItem(
							uri, ImageUtil.getLastModified(resolver, uri), rotates[i]));
		}
		// The loader gets the items in adapter position order; bindView later asks it for bitmaps
		// by those same positions.
		loader.startLoading(resolver, adapter, items);
				
		if (gridView != null) {
			// The loader is created before the adapter is attached, so the first bindView calls
			// already find it.
			gridView.setAdapter(adapter);//ここで動作開始
			int count = adapter.getCount();
			if (count > 0) {
				// An out-of-range selection falls back to the first cell: selection 7 with 5 items
				// selects 0, and an empty grid selects nothing.
				if (selection >= 0 && selection < count) {
					gridView.setSelection(selection);
				} else {
					gridView.setSelection(0);
				}
			}
		}
	}


	//-----------------------------------
	// 選択変更リスナー
	//-----------------------------------
	public interface OnSelectionChangeListener {
		public void onSelectionChanged(int position);
	}
	
	
	//-----------------------------------
	// サムネイル用アダプタ
	//-----------------------------------
	
	/**
	 * サムネイル表示のための Adapter です.
	 */	
	public class ThumbnailAdapter extends BaseAdapter {
		
		public Context context;
		public LayoutInflater inflater = null;

		//コンストラクタ
		public ThumbnailAdapter(Context c) {
			context = c;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			if (imageData == null) return 0;
			return imageData.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are both just the position; callers identify photos by index into
			// imageData.
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;			
			
			// A recycled row is reused and fully rebound, so every visibility set in bindView must
			// cover both branches.
			if (row == null) {
				row = inflater.inflate(R.layout.list_thumbnail, null);
			}
			
			//行の内容を設定
			try {
				// Any exception from binding, including the one thrown for a null imageData, is
				// caught here and the row is returned in whatever state it reached.
				bindView(row, position);
			} catch (Exception e) {
				e.toString();
			}
			
			return row;
		}

		//指定位置の内容に合わせてビューを更新します.
		public final void bindView(View v, int index) {
			//パーツ読み込み
			ImageView image = (ImageView)v.findViewById(R.id.photo);
            // The edit mark is shown only where editMarks[index] is true, so editMarks needs an
            // entry for every position.
            ImageView editMark  = (ImageView)v.findViewById(R.id.edit_mark);
			LinearLayout progress = (LinearLayout)v.findViewById(R.id.progress);
			
			//データ取得
			//個々のデータ
			Bitmap bmp = null;
			//写真リストの確認
			if (imageData != null) {
				
				if (imageData.size() > index) {
					// An unreadable URI shows the system delete icon instead of asking the loader.
					if (!ImageUtil.isUriReadable(
								((Activity)getActivity()).getContentResolver(),
								imageData.get(index).uri)) {	
						//リソースから無効サムネイルを読み込み
						bmp = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_delete);
						//プログレス非表示
						progress.setVisibility(View.INVISIBLE);
					} else {

						// With no loader, bmp stays null and the cell falls through to the
						// progress state below.
						if (loader != null) {
							//キャッシュから得られる Bitmap
							bmp = loader.getCachedBitmap(index);
							//キャッシュから取れなかった
							if (bmp == null) {
								//サムネイルの要求
								loader.requestPosition(index);
								// プログレスのアニメーション表示
								progress.setVisibility(View.VISIBLE);
							}
							else {
								progress.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			} else {
				throw new RuntimeException("mPhotos cannot be null");
			}
			
			//表示の設定
			if (bmp == null) {
				//キャッシュなし(プログレス表示)
				image.setImageBitmap(null);
				// A null bitmap hides the image and shows progress; this also covers an index past
				// the end of imageData.
				image.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
			} else {
				//キャッシュあり(プログレスの消去)
				image.setImageBitmap(bmp);				
				image.setVisibility(View.VISIBLE);
			}

            //編集マーク
            if(editMarks[index]) {
                editMark.setVisibility(View.VISIBLE);
            }else {
                editMark.setVisibility(View.INVISIBLE);
            }
		}
	}	

}
