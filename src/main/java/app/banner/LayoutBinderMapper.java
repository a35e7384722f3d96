/*
 * Data-binding mapper that turns an inflated layout into its generated binding class. Two tables
 * connect the steps. LayoutIdLookup maps tag strings to layout resource ids for getLayoutId, and
 * INTERNAL_LAYOUT_ID_LOOKUP maps those resource ids to the case numbers 1 through 11 that
 * getDataBinder switches on. Inside each case, the root view's tag chooses between the default and
 * the sw720dp variant of the layout. BindingNames serves convertBrIdToString, and
 * collectDependencies adds the library's base-adapter mapper so its layouts are resolved as well.
 */
package app.banner;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.brarizo.databinding.CautionDataItemBinding;
import app.brarizo.databinding.DownloadingDialogBinding;
import app.brarizo.databinding.BrariZoNotesDialogBinding;
import app.brarizo.databinding.ImageTextItemBinding;
import app.brarizo.databinding.ImageTextItemBindingSwapped;
import app.brarizo.databinding.ImageTextScrollBindingSw720dpImpl;
import app.brarizo.databinding.ImageTextScrollBindingImpl;
import app.brarizo.databinding.InkSettingsDialogBinding;
import app.brarizo.databinding.LinearScrollBindingImpl;
import app.brarizo.databinding.ListSwitchBinding;
import app.brarizo.databinding.PagerSceneTabletBinding;
import app.brarizo.databinding.ProgressBinding;
import app.brarizo.databinding.SmartBrariZoBindingImpl;
import app.brarizo.databinding.SmartBrariZoBindingSw720dpImpl;
import app.brarizo.databinding.TextImageItemBinding;
import app.brarizo.databinding.TextImageItemBindingSw720dp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {

  /**
   * Maps tag strings to layout resource ids. Tags have the form folder/name_0. Several layouts
   * appear twice, once under layout and once under layout-sw720dp, and both tags map to the same
   * resource id, so the id alone cannot tell the variants apart; only the tag can.
   */
  public static class LayoutIdLookup {
    public static final HashMap<String, Integer> layoutNameToId;
    static {
      // The initial capacity of 16 matches the 16 entries put below.
      layoutNameToId = new HashMap<String, Integer>(16);
      layoutNameToId.put("layout/caution_data_item_0", R.layout.caution_data_item);
      layoutNameToId.put("layout/dialog_contents_downloading_0", R.layout.dialog_contents_downloading);
      layoutNameToId.put("layout/dialog_fragment_prototype_ink_settings_0", R.layout.dialog_fragment_prototype_ink_settings);
      layoutNameToId.put("layout/dialog_fragment_smart_getting_start_notes_0", R.layout.dialog_fragment_smart_getting_start_notes);
      layoutNameToId.put("layout/dialog_proto_setting_fragment_0", R.layout.dialog_proto_setting_fragment);
      layoutNameToId.put("layout/dialog_smart_getting_start_progress_0", R.layout.dialog_smart_getting_start_progress);
      layoutNameToId.put("layout-sw720dp/fragment_canon_id_register_navigation_0", R.layout.fragment_canon_id_register_navigation);
      layoutNameToId.put("layout/fragment_canon_id_register_navigation_0", R.layout.fragment_canon_id_register_navigation);
      layoutNameToId.put("layout-sw720dp/fragment_photo_print_navigation_0", R.layout.fragment_photo_print_navigation);
      layoutNameToId.put("layout/fragment_photo_print_navigation_0", R.layout.fragment_photo_print_navigation);
      layoutNameToId.put("layout-sw720dp/fragment_smart_getting_start_0", R.layout.fragment_smart_getting_start);
      layoutNameToId.put("layout/fragment_smart_getting_start_0", R.layout.fragment_smart_getting_start);
      layoutNameToId.put("layout/pager_fragment_smart_getting_start_inkset_0", R.layout.pager_fragment_smart_getting_start_inkset);
      layoutNameToId.put("layout-sw720dp/pager_fragment_smart_getting_start_inkset_0", R.layout.pager_fragment_smart_getting_start_inkset);
      layoutNameToId.put("layout-sw720dp/pager_fragment_smart_getting_start_scene_0", R.layout.pager_fragment_smart_getting_start_scene);
      layoutNameToId.put("layout/pager_fragment_smart_getting_start_scene_0", R.layout.pager_fragment_smart_getting_start_scene);
    }
  }

  /**
   * Case numbers for the switch in getDataBinder. They start at 1 because SparseIntArray.get
   * returns 0 for an absent key, so 0 must stay free to mean "not a layout of this mapper".
   */
  private static final int LAYOUT_CAUTIONDATAITEM = 1;

  private static final int LAYOUT_DIALOGCONTENTSDOWNLOADING = 2;

  private static final int LAYOUT_DIALOGFRAGMENTPROTOTYPEINKSETTINGS = 3;

  private static final int LAYOUT_DIALOGFRAGMENTSMARTGETTINGSTARTNOTES = 4;

  private static final int LAYOUT_DIALOGPROTOSETTINGFRAGMENT = 5;

  private static final int LAYOUT_DIALOGSMARTGETTINGSTARTPROGRESS = 6;

  private static final int LAYOUT_FRAGMENTCANONIDREGISTERNAVIGATION = 7;

  private static final int LAYOUT_FRAGMENTPHOTOPRINTNAVIGATION = 8;

  private static final int LAYOUT_FRAGMENTSMARTGETTINGSTART = 9;

  private static final int LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTINKSET = 10;

  private static final int LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTSCENE = 11;

  /**
   * Maps each layout resource id to its case number, with 11 entries, one per resource. Each
   * sw720dp variant shares its base layout's entry.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.caution_data_item, LAYOUT_CAUTIONDATAITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_contents_downloading, LAYOUT_DIALOGCONTENTSDOWNLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_prototype_ink_settings, LAYOUT_DIALOGFRAGMENTPROTOTYPEINKSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_smart_getting_start_notes, LAYOUT_DIALOGFRAGMENTSMARTGETTINGSTARTNOTES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_proto_setting_fragment, LAYOUT_DIALOGPROTOSETTINGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_smart_getting_start_progress, LAYOUT_DIALOGSMARTGETTINGSTARTPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_canon_id_register_navigation, LAYOUT_FRAGMENTCANONIDREGISTERNAVIGATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photo_print_navigation, LAYOUT_FRAGMENTPHOTOPRINTNAVIGATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_smart_getting_start, LAYOUT_FRAGMENTSMARTGETTINGSTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pager_fragment_smart_getting_start_inkset, LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTINKSET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pager_fragment_smart_getting_start_scene, LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTSCENE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id missing from the table yields 0. That fails the check below and falls through to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names the layout folder and file. It alone decides which binding class
      // is built for a recognised id.
      final Object tag = view.getTag();
      // A null tag is an error rather than a null result, because the id has already been
      // recognised as belonging to this mapper.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag strings that LayoutIdLookup lists for its layout. Any other
      // tag throws IllegalArgumentException naming the layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_CAUTIONDATAITEM: {
          if ("layout/caution_data_item_0".equals(tag)) {
            return new CautionDataItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for caution_data_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTENTSDOWNLOADING: {
          if ("layout/dialog_contents_downloading_0".equals(tag)) {
            return new DownloadingDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_contents_downloading is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTPROTOTYPEINKSETTINGS: {
          if ("layout/dialog_fragment_prototype_ink_settings_0".equals(tag)) {
            return new InkSettingsDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_prototype_ink_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTSMARTGETTINGSTARTNOTES: {
          if ("layout/dialog_fragment_smart_getting_start_notes_0".equals(tag)) {
            return new BrariZoNotesDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_smart_getting_start_notes is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPROTOSETTINGFRAGMENT: {
          if ("layout/dialog_proto_setting_fragment_0".equals(tag)) {
            return new ListSwitchBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_proto_setting_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSMARTGETTINGSTARTPROGRESS: {
          if ("layout/dialog_smart_getting_start_progress_0".equals(tag)) {
            return new ProgressBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_smart_getting_start_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCANONIDREGISTERNAVIGATION: {
          // Example: fragment_canon_id_register_navigation maps to case 7. The tag
          // "layout-sw720dp/fragment_canon_id_register_navigation_0" builds the sw720dp binding,
          // the "layout/..._0" tag builds the default one, and any other tag throws.
          if ("layout-sw720dp/fragment_canon_id_register_navigation_0".equals(tag)) {
            return new TextImageItemBindingSw720dp(component, view);
          }
          if ("layout/fragment_canon_id_register_navigation_0".equals(tag)) {
            return new TextImageItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_canon_id_register_navigation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTOPRINTNAVIGATION: {
          if ("layout-sw720dp/fragment_photo_print_navigation_0".equals(tag)) {
            return new ImageTextItemBindingSwapped(component, view);
          }
          if ("layout/fragment_photo_print_navigation_0".equals(tag)) {
            return new ImageTextItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photo_print_navigation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSMARTGETTINGSTART: {
          if ("layout-sw720dp/fragment_smart_getting_start_0".equals(tag)) {
            return new SmartBrariZoBindingSw720dpImpl(component, view);
          }
          if ("layout/fragment_smart_getting_start_0".equals(tag)) {
            return new SmartBrariZoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_smart_getting_start is invalid. Received: " + tag);
        }
        case  LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTINKSET: {
          // Here the default tag is tested before the sw720dp one. The order has no effect, since
          // the two strings can never both match.
          if ("layout/pager_fragment_smart_getting_start_inkset_0".equals(tag)) {
            return new ImageTextScrollBindingImpl(component, view);
          }
          if ("layout-sw720dp/pager_fragment_smart_getting_start_inkset_0".equals(tag)) {
            return new ImageTextScrollBindingSw720dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pager_fragment_smart_getting_start_inkset is invalid. Received: " + tag);
        }
        case  LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTSCENE: {
          if ("layout-sw720dp/pager_fragment_smart_getting_start_scene_0".equals(tag)) {
            return new PagerSceneTabletBinding(component, view);
          }
          if ("layout/pager_fragment_smart_getting_start_scene_0".equals(tag)) {
            return new LinearScrollBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pager_fragment_smart_getting_start_scene is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0. Every case from 1 to 11 either returns a binding or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read, and a missing tag throws just as in the single-view
      // overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag, so 0 means no matching layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutNameToId.get(tag);
    // The null check guards the unboxing for tags not in the table. Example: both
    // "layout-sw720dp/fragment_photo_print_navigation_0" and
    // "layout/fragment_photo_print_navigation_0" return R.layout.fragment_photo_print_navigation.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so any id outside 0 through 32 yields null.
    String tmpVal = BindingNames.idToName.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  public static class BindingNames {
    /**
     * Maps binding variable ids to names. Ids 0 through 32 follow the code-point order of the
     * names, and the 33 entries match the initial capacity.
     */
    public static final SparseArray<String> idToName = new SparseArray<String>(33);
    static {
      idToName.put(0, "_all");
      idToName.put(1, "bk_checked");
      idToName.put(2, "c_checked");
      idToName.put(3, "handler");
      idToName.put(4, "inkImage1");
      idToName.put(5, "inkImage2");
      idToName.put(6, "inkImage3");
      idToName.put(7, "inkImage4");
      idToName.put(8, "inkImage5");
      idToName.put(9, "inkImage6");
      idToName.put(10, "inkText1");
      idToName.put(11, "inkText2");
      idToName.put(12, "inkText3");
      idToName.put(13, "inkText4");
      idToName.put(14, "inkText5");
      idToName.put(15, "inkText6");
      idToName.put(16, "isEmptyVisible");
      idToName.put(17, "isInkStatus");
      idToName.put(18, "isList");
      idToName.put(19, "isMock");
      idToName.put(20, "isPager");
      idToName.put(21, "isProgress");
      idToName.put(22, "m_checked");
      idToName.put(23, "mainStatus");
      idToName.put(24, "negativeButtonText");
      idToName.put(25, "nextButtonText");
      idToName.put(26, "pb_checked");
      idToName.put(27, "pgbk_checked");
      idToName.put(28, "positiveButtonText");
      idToName.put(29, "previousButtonText");
      idToName.put(30, "showWebManualButtonText");
      idToName.put(31, "viewModel");
      idToName.put(32, "y_checked");
    }
  }
}
