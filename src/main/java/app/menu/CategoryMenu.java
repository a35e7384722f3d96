/*
 * Builds the list of browsable folder categories for an image or document print screen, and stores
 * the user's chosen category, folder path and start/end date filter in one private
 * SharedPreferences file. The constructor picks a CategoryType from the print type and assembles
 * categories through createCategory in a fixed display order. It then re-saves a stored built-in
 * category so that its path key matches the current directory. Every preference key ends with the
 * CategoryType suffix, so image and document selections sit side by side without overwriting each
 * other. Because of this, categoryType must be set before any key method runs.
 */
package app.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.storage.AppPaths;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class CategoryMenu
{

    /**
     * Opened in the constructor; the same file backs both print types, which are kept apart only
     * by key suffixes.
     */
    public SharedPreferences prefs;
    /**
     * Chosen from the print type in the constructor; getCategoryKey, getPathKey and getDateKey
     * dereference it, so they fail if called before it is set.
     */
    public CategoryType categoryType;
    /**
     * 0 selects image labels and categories, 1 document ones; the constructor rejects any other
     * value.
     */
    public int printType;
    /**
     * Storage volume roots, filled on the first createCategory call and reused afterwards; indexes
     * 0 to 4 back categories 7 to 11.
     */
    public ArrayList<String> storagePaths = null;
    /**
     * Display order of the menu; it holds only the categories for which createCategory did not
     * return null.
     */
    public ArrayList<Category> categories = new ArrayList<>();

    /**
     * One menu entry: type is the id passed to createCategory, path is the folder it opens (null
     * for type 5), extra is an AppPaths value that only types 1 and 6 set, and label is the text
     * shown.
     */
    public static class Category
    {

        public int type;
        public String path;
        public String extra;
        public String label;

        public Category(final int type, final String path, final String extra, final String label)
        {
            this.type = type;
            this.path = path;
            this.extra = extra;
            this.label = label;
        }
    }

    /**
     * Returns the stored category only while it still matches a built entry; otherwise it returns
     * 5, the type that savePath stores for a freely chosen folder.
     */
    public int getSavedCategory()
    {
        final int type = prefs.getInt(getCategoryKey(), 5);
        final String path = prefs.getString(getPathKey(), AppPaths.defaultPath);
        // Type 5 carries its own path rather than one from the list, and its Category has a null
        // path that could never match below, so it is accepted without a lookup.
        if (type == 5)
        {
            return type;
        }
        if (path == null)
        {
            return 5;
        }
        // Both type and path must match. For example, if type 7 was saved for a removable volume
        // that is no longer enumerated, no entry matches and 5 is returned.
        for (final Category category : categories)
        {
            if (path.equals(category.path) && type == category.type)
            {
                return category.type;
            }
        }
        return 5;
    }

    public String getSavedPath()
    {
        return prefs.getString(getPathKey(), AppPaths.defaultPath);
    }

    public CategoryMenu(final int pritntType)
    {
        // printType is stored before the first createCategory call because the label of the root
        // and other entries depends on it.
        printType = pritntType;

        // 画像・文書共通
        prefs = MyApplication.getAppContext().getSharedPreferences("menu_category2", Context.MODE_PRIVATE);

        // The root entry comes first for both print types and is left out when / cannot be read.
        final Category rootCategory = createCategory(0);

        if (null != rootCategory)
        {
            categories.add(rootCategory);
        }

        switch (pritntType)
        {
            case 0:
            {
                // Image order: root, storage volumes 7 to 11, then 1, 2, 3, 4 and finally 5.
                categoryType = new ImgCategoryType();

                Category category = createCategory(7);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(8);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(9);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(10);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(11);
                if (null != category)
                {
                    categories.add(category);
                }

                category = createCategory(1);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(2);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(3);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(4);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(5);
                if (null != category)
                {
                    categories.add(category);
                }
                break;
            }
            case 1:
            {

                // Document order: root, storage volumes 7 to 11, then 6, 3 and finally 5; types 1,
                // 2 and 4 are not offered.
                categoryType = new DocCategoryType();

                Category category = createCategory(7);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(8);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(9);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(10);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(11);
                if (null != category)
                {
                    categories.add(category);
                }

                category = createCategory(6);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(3);
                if (null != category)
                {
                    categories.add(category);
                }
                category = createCategory(5);
                if (null != category)
                {
                    categories.add(category);
                }
                break;
            }
            default:
            {
                // A print type other than 0 or 1 aborts construction.
                throw new RuntimeException("Invalid Print types");
            }
        }

        // This runs after the switch because the key needs categoryType. For a stored built-in
        // type of 0 to 4 or 6, saveCategory rewrites the path key with that category's current
        // path; type 5, the default when nothing was stored, and the volume types 7 to 11 keep
        // their stored path.
        final int type = prefs.getInt(getCategoryKey(), 5);
        if (type != 0 && type != 1 && type != 2 && type != 3 && type != 4 && type != 6)
        {
            return;
        }
        saveCategory(type);
    }

    /**
     * Supplies the suffix appended to every preference key, so the image and document menus keep
     * separate values.
     */
    public abstract static class CategoryType
    {

        public abstract String getSuffix();
    }

    public static class ImgCategoryType extends CategoryType
    {

        @Override
        public String getSuffix()
        {
            return "_img";
        }
    }

    public static class DocCategoryType extends CategoryType
    {

        @Override
        public String getSuffix()
        {
            return "_doc";
        }
    }

    public final String getCategoryKey()
    {
        return "view_category" + categoryType.getSuffix();
    }

    public final String getPathKey()
    {
        return "view_path" + categoryType.getSuffix();
    }

    /**
     * Composes a date key from the calendar field and the start/end flag. For example, MONTH with
     * DATE_END in the image menu gives view_month_end_img. Any other field or flag throws.
     */
    public final String getDateKey(final int calendarType, final int dateType)
    {
        String baseField;
        if (calendarType == Calendar.YEAR)
        {
            baseField = "view_year";
        }
        else if (calendarType == Calendar.MONTH)
        {
            baseField = "view_month";
        }
        else if (calendarType == Calendar.DAY_OF_MONTH)
        {
            baseField = "view_day";
        }
        else
        {
            throw new RuntimeException("Invalid calendar filed type.");
        }
        String endField;
        if (dateType == DATE_START)
        {
            endField = "_start";
        }
        else if (dateType == DATE_END)
        {
            endField = "_end";
        }
        else
        {
            throw new RuntimeException("Invalid date type.");
        }
        return baseField + endField + categoryType.getSuffix();
    }

    /**
     * Start or end selector accepted by getDateKey, getDate and saveDate; any other value throws.
     */
    private static final int DATE_START = 0x00000000;

    private static final int DATE_END = 0x00000001;

    /**
     * Rebuilds a date from three separately stored ints. If any of them is -1, the default and
     * also what saveDate writes for a null calendar, the result is null.
     */
    @Nullable
    public final Calendar getDate(final int dateType)
    {
        if (dateType != DATE_START && dateType != DATE_END)
        {
            throw new RuntimeException("Invalid date type.");
        }
        final int year = prefs.getInt(getDateKey(Calendar.YEAR, dateType), -1);
        final int month = prefs.getInt(getDateKey(Calendar.MONTH, dateType), -1);
        final int day = prefs.getInt(getDateKey(Calendar.DAY_OF_MONTH, dateType), -1);
        if (year == -1 || month == -1 || day == -1)
        {
            return null;
        }
        // The month is the zero-based Calendar.MONTH value saved by saveDate and is passed back
        // unchanged, so January stays 0.
        return new GregorianCalendar(year, month, day);
    }

    public Calendar getStartDate()
    {
        return getDate(DATE_START);
    }

    public Calendar getEndDate()
    {
        return getDate(DATE_END);
    }

    /**
     * Stores the year, month and day of calendar, or -1 for all three when it is null, so that
     * getDate then returns null.
     */
    public final void saveDate(final int dateType, @Nullable final Calendar calendar)
    {
        if (dateType != DATE_START && dateType != DATE_END)
        {
            throw new RuntimeException("Invalid date type.");
        }
        int year = -1;
        int month = -1;
        int day = -1;
        if (calendar != null)
        {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // All three keys go through one editor and one apply, so they are committed together,
        // asynchronously.
        prefs.edit().putInt(getDateKey(Calendar.YEAR, dateType), year)
                .putInt(getDateKey(Calendar.MONTH, dateType), month)
                .putInt(getDateKey(Calendar.DAY_OF_MONTH, dateType), day).apply();
    }

    /**
     * Stores the type together with the path of the matching entry. An empty list or a type absent
     * from the list writes nothing, so the previous selection stays.
     */
    public void saveCategory(final int type)
    {
        if (categories.size() == 0)
        {
            return;
        }
        for (final Category category : categories)
        {
            if (category.type == type)
            {
                prefs.edit().putInt(getCategoryKey(), type)
                        .putString(getPathKey(), category.path).apply();

            }
        }
    }

    /**
     * Records a folder outside the fixed categories under type 5, which getSavedCategory returns
     * without a list lookup and getSavedPath reads back.
     */
    public void savePath(final String path)
    {
        prefs.edit().putInt(getCategoryKey(), 5)
                .putString(getPathKey(), path).apply();
    }

    /**
     * Builds the entry for one id, or returns null when the root is unreadable or fewer storage
     * volumes exist than the id needs; an id outside 0 to 11 throws.
     */
    @Nullable
    public final Category createCategory(final int id)
    {
        // The two lists are indexed differently: the image list uses positions 0 to 5, the
        // document list positions 0 to 3.
        final String[] labelTempList = ImageUtil.getStringArrayResource(MyApplication
                .getAppContext(), "list_groupimg");
        final String[] labelTempListDoc = ImageUtil.getStringArrayResource(MyApplication
                .getAppContext(), "list_groupdoc");

        // 外部ストレージのルートを初回のみ収集する
        if (storagePaths == null)
        {
            // Runs once per instance: a non-null list, even an empty one, skips the scan on later
            // calls.
            storagePaths = new ArrayList<>();
            storagePaths.clear();
            final File[] externalFilesDirs = MyApplication.getAppContext().getExternalFilesDirs(null);
            if (externalFilesDirs != null)
            {
                for (final File file : externalFilesDirs)
                {
                    if (file != null)
                    {
                        final String path = file.getPath();
                        if (path != null && path.contains("/Android/data/jp.co.fenrovex.bsd.ad.pixmaprint"))
                        {
                            // Each external files directory is app-specific, so cutting it at the
                            // /Android/data/<package> segment leaves the volume root, for example
                            // /storage/emulated/0; roots that are missing or unreadable are
                            // dropped, which keeps the indexes dense.
                            final String storagePath = path.substring(0,
                                    path.indexOf("/Android/data/jp.co.fenrovex.bsd.ad.pixmaprint"));
                            if (new File(storagePath).exists() && new File(storagePath).canRead())
                            {
                                storagePaths.add(storagePath);
                            }
                        }
                    }
                }
            }
        }

        switch (id)
        {
            case 0:
            {
                if (!(new File("/").canRead()))
                {
                    return null;
                }
                String label;
                if (printType == 0)
                {
                    label = labelTempList[0];
                }
                else
                {
                    label = labelTempListDoc[0];
                }
                return new Category(id, "/", null, label);
            }
            case 1:
            {
                return new Category(id, AppPaths.imageFolderPath,
                        AppPaths.imageFolderExtra, labelTempList[1]);
            }
            // This entry has a null path; its folder is the one stored by savePath and read back
            // through getSavedPath.
            case 5:
            {
                String label;
                if (printType == 0)
                {
                    label = labelTempList[5];
                }
                else
                {
                    label = labelTempListDoc[3];
                }
                return new Category(id, null, null, label);
            }
            case 6:
            {
                return new Category(id, AppPaths.documentFolderPath,
                        AppPaths.documentFolderExtra, labelTempListDoc[1]);
            }
            case 2:
            {
                return new Category(id,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                .getPath(), null, labelTempList[2]);
            }
            case 3:
            {
                String label;
                if (printType == 0)
                {
                    label = labelTempList[3];
                }
                else
                {
                    label = labelTempListDoc[2];
                }
                return new Category(id, Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath(), null, label);
            }

            case 4:
            {
                return new Category(id,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                .getPath(), null, labelTempList[4]);
            }
            // Cases 7 to 11 map to storagePaths indexes 0 to 4 and label the volume 1 to 5 through
            // the devname_fmt format; with two volumes, for example, 7 and 8 exist and 9 returns
            // null.
            case 7:
            {
                if (storagePaths.size() < 1)
                {
                    return null;
                }
                return new Category(id, storagePaths.get(0), null,
                        String.format(MyApplication.getAppContext().getString(R.string
                                .devname_fmt), "1"));
            }
            case 8:
            {
                if (storagePaths.size() < 2)
                {
                    return null;
                }
                return new Category(id, storagePaths.get(1), null,
                        String.format(MyApplication.getAppContext().getString(R.string
                                .devname_fmt), "2"));
            }
            case 9:
            {
                if (storagePaths.size() < 3)
                {
                    return null;
                }
                return new Category(id, storagePaths.get(2), null,
                        String.format(MyApplication.getAppContext().getString(R.string
                                .devname_fmt), "3"));
            }
            case 10:
            {
                if (storagePaths.size() < 4)
                {
                    return null;
                }
                return new Category(id, storagePaths.get(3), null,
                        String.format(MyApplication.getAppContext().getString(R.string
                                .devname_fmt), "4"));
            }
            case 11:
            {
                if (storagePaths.size() < 5)
                {
                    return null;
                }
                return new Category(id, storagePaths.get(4), null,
                        String.format(MyApplication.getAppContext().getString(R.string
                                .devname_fmt), "5"));
            }
            default:
            {
                break;
            }
        }
        // Reached only by ids that have no case, such as 12 or -1.
        throw new IllegalArgumentException("Unexpected category.");
    }
}
