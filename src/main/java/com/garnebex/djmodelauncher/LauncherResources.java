/*
 * Gives the launcher code one place to name its resources: every field reads the same-named field
 * of the R class generated for this package, grouped by resource kind into nested classes. Nothing
 * here runs logic or holds state, so values only take shape when callers pass these ints to
 * Android calls such as findViewById, LayoutInflater.inflate, getString or getInteger. Because
 * each alias names an R field directly, removing or renaming a resource makes this file fail to
 * compile rather than a later lookup fail.
 */
package com.garnebex.djmodelauncher;

/**
 * Holds only int aliases of generated resource ids (dimensions, drawables, view ids, integers,
 * layouts, strings). Each field is named after the resource it points at, so callers keep their
 * names while the resources live in one table.
 */
public final class LauncherResources
{
  /** Dimension resource ids. */
  public static final class DimenRes
  {
    /**
     * Holds the id of a dimension resource, not the alpha itself; the stored number has to be
     * fetched through Resources (for example getDimension), and using this int directly as an
     * alpha would apply the id value.
     */
    public final static int launcher_edit_mode_added_shortcut_icon_alpha = R.dimen.launcher_edit_mode_added_shortcut_icon_alpha;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    /**
     * Drawable ids go to calls that take a drawable resource, such as setImageResource,
     * setBackgroundResource or Context.getDrawable, which build the drawable from the id.
     */
    public final static int drawable_del_fav_animation = R.drawable.drawable_del_fav_animation;
    /**
     * The three background ids read three separate R.drawable fields and are not derived from one
     * another, so code that styles a button by its position must pick the matching id itself.
     */
    public final static int drawable_launcher_mode_button_background = R.drawable.drawable_launcher_mode_button_background;
    public final static int drawable_launcher_mode_button_background_left = R.drawable.drawable_launcher_mode_button_background_left;
    public final static int drawable_launcher_mode_button_background_right = R.drawable.drawable_launcher_mode_button_background_right;
  }

  /** View ids. */
  public static final class IdRes
  {
    /**
     * View ids work with findViewById on a tree built from a layout that declares them;
     * findViewById returns null when the id is absent from the searched tree, so each id is only
     * useful together with its layout.
     */
    public final static int id_launcher_bookmark_icon = R.id.id_launcher_bookmark_icon;
    public final static int id_launcher_bookmark_name_edit = R.id.id_launcher_bookmark_name_edit;
    public final static int id_launcher_bookmark_title = R.id.id_launcher_bookmark_title;
    public final static int id_launcher_bookmark_url_edit = R.id.id_launcher_bookmark_url_edit;
    public final static int id_launcher_mode_button_checked_text_view = R.id.id_launcher_mode_button_checked_text_view;
    public final static int id_launcher_mode_button_image_view_checked = R.id.id_launcher_mode_button_image_view_checked;
    public final static int id_launcher_mode_button_image_view_normal = R.id.id_launcher_mode_button_image_view_normal;
    public final static int id_launcher_scroll_view_container = R.id.id_launcher_scroll_view_container;
    public final static int id_launcher_shortcut_icon = R.id.id_launcher_shortcut_icon;
    public final static int id_launcher_shortcut_mode_editor_container = R.id.id_launcher_shortcut_mode_editor_container;
    public final static int id_launcher_shortcut_mode_editor_scrollview = R.id.id_launcher_shortcut_mode_editor_scrollview;
    public final static int id_launcher_shortcut_name_edit = R.id.id_launcher_shortcut_name_edit;
    public final static int id_promote_mode_image_view = R.id.id_promote_mode_image_view;
    public final static int id_shortcut_mode_editor_cancel = R.id.id_shortcut_mode_editor_cancel;
    public final static int id_shortcut_mode_editor_ok = R.id.id_shortcut_mode_editor_ok;
    public final static int id_shortcut_mode_editor_title = R.id.id_shortcut_mode_editor_title;
    public final static int id_shortcut_mode_editor_title_layout = R.id.id_shortcut_mode_editor_title_layout;
    public final static int id_shortcut_mode_image_view = R.id.id_shortcut_mode_image_view;
    public final static int id_shortcut_page_bitmap = R.id.id_shortcut_page_bitmap;
    public final static int id_shortcut_page_bottom_container = R.id.id_shortcut_page_bottom_container;
    public final static int id_shortcut_page_grid = R.id.id_shortcut_page_grid;
    public final static int id_shortcut_page_grid_button_full_image_view = R.id.id_shortcut_page_grid_button_full_image_view;
    public final static int id_shortcut_page_grid_button_image_view = R.id.id_shortcut_page_grid_button_image_view;
    public final static int id_shortcut_page_grid_button_text_view = R.id.id_shortcut_page_grid_button_text_view;
    public final static int id_shortcut_page_grid_button_text_view_container = R.id.id_shortcut_page_grid_button_text_view_container;
    public final static int id_shortcut_page_grid_item_delete = R.id.id_shortcut_page_grid_item_delete;
  }

  /** Integer resource ids. */
  public static final class IntegerRes
  {
    /**
     * Holds the id of an integer resource, not the column count; Resources.getInteger(id) returns
     * the count, and since resource values can vary by configuration qualifiers such as
     * orientation, the count may change while this id stays the same.
     */
    public final static int launcher_grid_column_count = R.integer.launcher_grid_column_count;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    /**
     * Layout ids go to LayoutInflater.inflate, which builds a new view tree on every call; the ids
     * in IdRes are then searched within such a tree.
     */
    public final static int layout_launcher_edit_bookmark = R.layout.layout_launcher_edit_bookmark;
    public final static int layout_launcher_edit_shortcut_name = R.layout.layout_launcher_edit_shortcut_name;
    public final static int layout_launcher_mode_button = R.layout.layout_launcher_mode_button;
    public final static int layout_mode_promote = R.layout.layout_mode_promote;
    public final static int layout_mode_shortcut_editor = R.layout.layout_mode_shortcut_editor;
    public final static int layout_shortcut_grid_page = R.layout.layout_shortcut_grid_page;
    public final static int layout_shortcut_grid_page_bottom_button = R.layout.layout_shortcut_grid_page_bottom_button;
    public final static int layout_shortcut_grid_page_rectangle_cell = R.layout.layout_shortcut_grid_page_rectangle_cell;
    public final static int layout_shortcut_grid_page_square_cell = R.layout.layout_shortcut_grid_page_square_cell;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    /**
     * String ids become text through getString, which picks the translation for the current
     * locale; printing the int itself shows a number.
     */
    public final static int launcher_default_bookmark_name = R.string.launcher_default_bookmark_name;
    public final static int launcher_delete_shortcut_message = R.string.launcher_delete_shortcut_message;
    public final static int launcher_delete_shortcut_title = R.string.launcher_delete_shortcut_title;
    public final static int launcher_menu_add_bookmark = R.string.launcher_menu_add_bookmark;
    public final static int launcher_menu_edit_bookmark = R.string.launcher_menu_edit_bookmark;
    public final static int launcher_shortcut_editor_title = R.string.launcher_shortcut_editor_title;
  }
}
