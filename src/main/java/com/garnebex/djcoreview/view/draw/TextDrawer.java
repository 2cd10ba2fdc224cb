/*
 * Draws single strings, string arrays, string pairs and wrapped multi-line text onto an Android
 * Canvas through one owned Paint, shrinking the text size until it fits a given Rect and then
 * placing it by horizontal and vertical alignment. The public draw methods load the instance's
 * typeface and size into the Paint and call a static fitter (fitTextSize, fitTextSizeForLines or
 * layoutText), which leaves the Paint at the fitted size and writes the measured box at the origin
 * into a scratch Rect. alignRect then moves that box into the place, drawBackground fills behind
 * it, and drawTextOrTriangle draws the glyphs or a triangle path. Scratch Rects, font metrics, the
 * gradient cache, the triangle-path cache and the theme colors are static, so every instance
 * shares them and a result Rect holds only until the next draw call.
 */
package com.garnebex.djcoreview.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.util.TypedValue;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 圖表樣式設定物件，利用 Paint 設定文字顏色、字體大小、背景顏色等常見樣式後，也可使用其中的繪圖方法進行各種圖形、文字繪製，繪製時可自動調整文字大小以填滿指定的矩形區域。<br>
 *     TextDrawer with an owned Paint object, which has common styles like text color, font size, background color, et., and it also provide many methods for draw various shapes, text, texts-with-line, need to specific the draw place(rectangle area), and the method self-fit-size for the text.<br><br>
 * <br>
 * 在設定好樣式後，可至以下各繪圖函式設定所需的對齊、背景、顏色等樣式。<br>
 *     After styles being set, many methods can help change the style during drawing, such as color, alignment, etc...<br>
 */
public class TextDrawer {

    /**
     * Result of layoutText: one trimmed string and one line-bounds Rect per wrapped line, the
     * total height of those lines, and the font size the lines were laid out with.
     */
    private static class TextLayout {
        protected String[] strings = null;
        /**
         * Bounds as StaticLayout reports them, relative to the layout's own top-left corner;
         * drawTextLayout offsets them into the aligned block before drawing.
         */
        protected Rect[] rects = null;
        /**
         * Set only by drawMultiLineText, which stores the caller's place Rect reference here
         * rather than a copy.
         */
        protected Rect rect;
        protected float fontSize = 0;
        /**
         * Sum of the line heights; drawTextLayout uses it as the block height for vertical
         * alignment.
         */
        protected int totalHeight = 0;
    }

    /**
     * 背景樣式設定。<br>
     * The draw-background style.<br>
     */
    public enum BackgroundStyle {
        /**
         * 無。<br>
         * None.<br>
         */
        None,
        /**
         * 漸層：由淺淺的背景填色變化為深深的前景填色。<br>
         * Gradient: using gradient effect, from light background to dark foreground.<br>
         */
        Gradient,
        /**
         * 反向漸層：由深深的前景填色變化為淺淺的背景填色。<br>
         * Inverse Gradient: using gradient effect, from dark foreground to light background.<br>
         */
        InverseGradient,
        /**
         * 單色填充。<br>
         * Using the background color directly.<br>
         */
        Fill,
    }

    /**
     * Chooses which horizontal rules drawTopBottomLine draws; each rule sits two stroke widths
     * outside the text rect.
     */
    public enum LineStyle {
        None, // 無
        Top, // 上線
        Bottom, // 下線
        TopAndBottom, // 上下線
    }

    /**
     * The int value is read only by gradientKey, where it keeps the four directions apart in the
     * gradient cache key.
     */
    public enum GradientDirection {
        Vertical(0), // 上下漸層
        InverseVertical(1), // 上下反向漸層
        Horizontal(2), // 左右漸層
        InverseHorizontal(3); // 左右反向漸層

        private final int value;

        private GradientDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(TextDrawer.class);

    // 權證名稱的第一行若含有此字元，則於該處折行
    private static String WARRANT_NAME_PATTERN = "[";
    // 量測多段文字時使用的暫存區域
    private static Rect gAutoFitTextSizeRect = new Rect();
    // 為以下函式提供零時中繼資料
    private static Rect gTempRect = new Rect();
    /**
     * Float copy of an int Rect, needed because drawRoundRect takes a RectF; used by fillRect and
     * fillGradientRect.
     */
    private static RectF gTempRectF = new RectF();
    /**
     * Holds the measured size of the text block, or of one segment, in drawTextArray, drawTextPair
     * and drawTextWithBitmap.
     */
    private static Rect gDrawTextArrayTopBottomLineTempRect = new Rect();
    /**
     * Running cursor in drawTextArray and drawTextPair: its left/right move along the segments
     * while top/bottom stay at the aligned block.
     */
    private static Rect gDrawTextArrayTopBottomLineCanvasRect = new Rect();
    /**
     * Aligned block for drawTextLayout: place width by the layout's total height.
     */
    private static Rect gTempTranslateRect = new Rect();
    /**
     * Background area filled by drawText; either the whole place or the text's width over the
     * place's full height.
     */
    private static Rect gFillBGRect = new Rect();
    private static Rect gDrawTextRect = new Rect();
    /**
     * Copy of the Rect drawText returns, so the line positions are read from a stable value.
     */
    private static Rect gDrawTextTopBottomLine = new Rect();
    /**
     * Filled by getTextHeight and drawTextOrTriangle; only valid for the Paint size at the moment
     * it was read.
     */
    private static Paint.FontMetrics gFontMetrics = new Paint.FontMetrics();

    /**
     * Fetched from ThemeManager on the first Gradient background and then kept; later calls reuse
     * it without asking the theme again.
     */
    private static ColorPair gPriceTextGradientEndColorUpLimit = null;
    /**
     * Same lazy fetch for the InverseGradient end color.
     */
    private static ColorPair gPriceTextGradientEndColorDownLimit = null;
    /**
     * Static, so setShowUpDownMark changes it for every TextDrawer at once.
     */
    private static boolean mShowUpDownMark = true;

    /**
     * One dip converted to pixels and rounded up, e.g. density 2.75 gives 2.75 and then 3 px; runs
     * at class load, so ThemeManager must already have display metrics then.
     */
    private static final int STROKE_WIDTH = (int) Math.ceil(TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ThemeManager.getInstance().getDisplayMetrics()));

    /**
     * Filled by drawMultiLineText for strings of at most four characters; a key keeps the first
     * layout put for it, later layouts of the same string are not stored.
     */
    private static Map<String, TextLayout> mMultiLineResultMap = new HashMap<String, TextLayout>(4);
    /**
     * Every draw method changes this Paint's size, color, style and shadow and leaves them as last
     * set; only the shader and text align are put back.
     */
    protected Paint mPaint;
    protected Typeface mTypeface;
    /**
     * Upper bound for fitting; after a draw the Paint's actual size can be smaller than this.
     */
    protected float mTextSize;
    protected int mForegroundColor;
    /**
     * Used as the fill color by drawTextWithBitmap and drawMultiLineText; fillRect skips a zero
     * color, so the default 0 draws no fill.
     */
    protected int mBackgroundColor;
    /**
     * When true, drawBackground returns before drawing anything, for every background style.
     */
    protected boolean mSkipDrawBackground = false;
    /**
     * Read by drawTextOrTriangle on each text draw; the shadow color is the text's own foreground
     * color.
     */
    protected boolean mDrawTextShadow = false;

    /**
     * drawTextOrTriangle draws a filled path instead of a glyph when the whole string equals one
     * of these two.
     */
    public static final String TRIANGLE_DOWN = "▼";
    public static final String TRIANGLE_UP = "▲";

    /**
     * Cache entry for a triangle path of one size; the path is built at the origin pointing up and
     * is reused without changes.
     */
    private static class TrianglePath {
        public Path mPath;
        public int mWidth;
        public int mHeight;

        public boolean matchesSize(int width, int height) {
            return (width == mWidth && height == mHeight);
        }
    }

    /**
     * Searched linearly by size in drawTriangle; a new entry is added for each distinct
     * font-metric size seen.
     */
    private static ArrayList<TrianglePath> mTrianglePattList = new ArrayList<TextDrawer.TrianglePath>();

    /**
     * 透過 Paint 物件來創造 DjcoView TextDrawer 物件。<br>
     * DjcoView TextDrawer create with the given Paint object.<br>
     *
     * @param paint
     *            要注入的 Paint 物件。<br>
     *            The given Paint object.<br>
     */
    public TextDrawer(Paint paint) {
        // setPaint turns on anti-aliasing on the given Paint, so the caller's Paint object itself
        // is changed.
        setPaint(paint);
    }

    /**
     * 創造 DjcoView Chart Style 物件。<br>
     * DjcoView TextDrawer create.<br>
     */
    public TextDrawer() {
        super();
        // Starts from a default Paint; typeface and text size stay at the Paint's defaults until
        // the setters run.
        setPaint(new Paint());
    }

    /**
     * Static, so it applies to all instances, not only the one it is called through.
     */
    public static void setShowUpDownMark(boolean show) {
        mShowUpDownMark = show;
    }

    public static boolean isShowUpDownMark() {
        return mShowUpDownMark;
    }
    /**
     * 圓角矩形用圓角程度的預設值。<br>
     * The round-radius of rect.<br>
     */
    public static int gFillRectRadius = 0;

    /**
     * 陰影用大小預設值。<br>
     * The size of shadow.<br>
     */
    public static float gShadowRadius = 0f;
    /**
     * 陰影用 X 軸位移預設值。<br>
     * The Delta-X of shadow.<br>
     */
    public static float gShadowDx = 0f;
    /**
     * 陰影用 Y 軸位移預設值。<br>
     * The Delta-Y of shadow.<br>
     */
    public static float gShadowDy = 0f;

    /**
     * Hash-style key for the gradient cache: each field is folded in as res = 31 * res + value,
     * with int overflow wrapping. Inputs giving the same key share one cache entry, so the stored
     * gradient is the one created first for that key.
     */
    private static int gradientKey(Rect rect, int startColor, int endColor, GradientDirection gradientDirection, int radius) {
        int res = 0;
        res = rect.left;
        res = 31 * res + rect.top;
        res = 31 * res + rect.right;
        res = 31 * res + rect.bottom;
        res = 31 * res + startColor;
        res = 31 * res + endColor;
        res = 31 * res + radius;
        res = 31 * res + gradientDirection.getValue();
        return res;
    }

    /**
     * Moves targetRect, which must start at the origin as the fitters leave it, into sourceRect.
     * Example: source (100,50,300,90) and target (0,0,80,20) with CENTER/CENTER give left 100 +
     * (200 - 80) / 2 = 160 and top 50 + (40 - 20) / 2 = 60, i.e. (160,60,240,80). A target larger
     * than the source gets negative offsets and spills out on both sides.
     */
    private static void alignRect(Rect sourceRect, Rect targetRect, Alignment.HorizontalAlignment horizontalAlignment,
                                  Alignment.VerticalAlignment verticalAlignment) {
        // Shift to the source's left edge first; the switch then adds only the in-place alignment
        // offset.
        targetRect.offset(sourceRect.left, 0);

        switch (horizontalAlignment) {
            case LEFT:
                targetRect.offset(0, 0);
                break;
            case RIGHT:
                targetRect.offset(sourceRect.width() - targetRect.width(), 0);
                break;
            case CENTER:
                targetRect.offset((sourceRect.width() - targetRect.width()) / 2, 0);
                break;
            default:
                break;
        }
        // Same two-step shift vertically: first to the source top, then by the vertical alignment.
        targetRect.offset(0, sourceRect.top);
        switch (verticalAlignment) {
            case TOP:
                targetRect.offset(0, 0);
                break;
            case CENTER:
                targetRect.offset(0, (sourceRect.height() - targetRect.height()) / 2);
                break;
            case BOTTOM:
                targetRect.offset(0, sourceRect.height() - targetRect.height());
                break;
            default:
                break;
        }
    }

    /**
     * Treats the strings as one row: width is the sum of their widths and height the tallest one,
     * and the Paint's text size shrinks until the row fits originPlace. The row's size, at the
     * origin, ends in resultPlace and the Paint keeps the last size tried. On null, empty or a
     * zero-sized place it returns early, leaving both the Paint and resultPlace unchanged.
     */
    private static void fitTextSizeForLines(Paint paint, String[] strings, float textSize, Rect originPlace, Rect resultPlace) {
        if (strings == null || strings.length <= 0)
            return;
        if (originPlace.width() <= 0 || originPlace.height() <= 0)
            return;
        // 設定最上限（高度，自動折行）
        textSize = Math.min(originPlace.height(), textSize);
        gAutoFitTextSizeRect.setEmpty();
        while (true) {
            paint.setTextSize(textSize);
            resultPlace.set(0, 0, 0, 0);
            for (String text : strings) {
                // Reset before each measure because measureText2 does not write on an empty
                // string; this makes an empty segment count as width 0 instead of repeating the
                // previous width.
                gAutoFitTextSizeRect.setEmpty();
                measureText2(paint, text, gAutoFitTextSizeRect);
                resultPlace.right += gAutoFitTextSizeRect.width();
                // Measured Rects have top 0, so bottom is each segment's height and the row keeps
                // the tallest.
                resultPlace.bottom = Math.max(gAutoFitTextSizeRect.bottom, resultPlace.bottom);
            }
            if (resultPlace.width() <= originPlace.width() && resultPlace.height() <= originPlace.height()) {
                break;
            }
            if (resultPlace.width() > originPlace.width()) {
                // Width overflow: average the current size with the size scaled by the width
                // ratio. Example: size 40, place width 100, row width 160 gives (int)(0.625 * 40)
                // = 25, then (40 + 25) / 2 = 32.5.
                textSize = (textSize + (int) ((originPlace.width() / (double) resultPlace.width()) * textSize)) / 2f;
            } else {
                // Only the height overflows here, so step down by one pixel.
                --textSize;
            }
            // The size is set at the top of the loop, so on this exit the Paint keeps the last
            // positive size, even though that size did not fit.
            if (textSize <= 0) {
                break;
            }
        }
    }

    /**
     * Single-string form of fitTextSizeForLines with the same shrink steps; resultPlace ends at
     * the origin with the text's width and height. On null or empty text, or a zero-sized place,
     * neither the Paint nor resultPlace is touched.
     */
    private static void fitTextSize(Paint paint, String s, float textSize, Rect originPlace, Rect resultPlace) {
        if ((s == null) || s.isEmpty()) {
            return;
        }
        if (originPlace.width() <= 0 || originPlace.height() <= 0) {
            return;
        }

        // 設定最上限（高度，自動折行）
        textSize = Math.min(originPlace.height(), textSize);

        while (true) {
            paint.setTextSize(textSize);
            // Overwrites resultPlace on every pass, so it always holds the measure of the current
            // size.
            measureText2(paint, s, resultPlace);
            if (resultPlace.width() <= originPlace.width() && resultPlace.height() <= originPlace.height()) {
                break;
            }

            if (resultPlace.width() > originPlace.width()) {
                // Example: size 30, place width 90, text width 120 gives (int)(0.75 * 30) = 22,
                // then (30 + 22) / 2 = 26.
                textSize = (textSize + (int) ((originPlace.width() / (double) resultPlace.width()) * textSize)) / 2f;
            } else {
                --textSize;
            }
            // The Paint keeps the last size set, since this check comes after the adjustment and
            // before the next setTextSize.
            if (textSize <= 0) {
                break;
            }
        }

    }

    /**
     * Finds a font size from maxTextSize (capped at the target height) down to minTextSize at
     * which StaticLayout wraps the text inside targetRect, avoiding wrapped results whose first or
     * last line holds a single character. Returns the lines, their bounds and the chosen size, or
     * null for empty text or a zero-sized target. The Paint is left at the size it was last set
     * to.
     */
    private static TextLayout layoutText( Paint paint, String s, float maxTextSize, float minTextSize, Rect targetRect) {

        if ((s == null) || s.isEmpty()) {
            return null;
        }
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            return null;
        }

        // Stays null only when building the first StaticLayout throws; the single-line branch
        // below then builds the result.
        StaticLayout stLayout = null;

        // 把頭尾的換行拿掉
        String workingString = s;
        // Only one leading and one trailing newline are stripped; further ones remain part of the
        // text.
        if (s.charAt(0) == '\n')
            workingString = s.substring(1);

        if (workingString.charAt(workingString.length() - 1) == '\n')
            workingString = workingString.substring(0, workingString.length() - 1);

        TextLayout reValue = new TextLayout();
        // Sizes are stepped as ints from here on, so fractional sizes are dropped.
        int start = (int) Math.min(targetRect.height(), maxTextSize);
        int minSize = (int) minTextSize;
        int targetWidth = targetRect.width();
        int targetHeight = targetRect.height();

        while (true) {
            paint.setTextSize(reValue.fontSize = start);

            try {
                // The layout width passed equals the target width, so its reported width matches
                // the target and in practice only the height check below can fail.
                stLayout = new StaticLayout(workingString, 0, workingString.length(), new TextPaint(paint),
                        targetRect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            } catch (StackOverflowError e) {
                e.printStackTrace();
                // 依字串長度決定字體大小
                int textLength = workingString.length();
                if (textLength < 8) {
                    reValue.fontSize = maxTextSize;
                } else if (textLength < 16) {
                    reValue.fontSize = ((maxTextSize + minTextSize) + 1) / 2f;
                } else {
                    reValue.fontSize = minTextSize;
                }
                paint.setTextSize(reValue.fontSize);
                break;
            }
            int numOfLine = stLayout.getLineCount();
            int stLayoutWidth = stLayout.getWidth();
            int stLayoutHeight = stLayout.getHeight();
            // Too large: shrink and try again, unless the next size would be at or below the
            // minimum.
            if (stLayoutWidth > targetWidth || stLayoutHeight > targetHeight) {
                // 太大啦
                if (stLayoutHeight > targetHeight) {
                    // Scale by the height ratio and average with the current size. Example: size
                    // 40, target height 60, layout height 100 gives (int)(0.6 * 40 + 40) = 64,
                    // then 64 / 2 = 32.
                    start = (int) ((targetHeight / (double) stLayoutHeight) * start + start) / 2;
                } else if (stLayoutHeight == targetHeight) {
                    // Reached only when the width overflows while the height fits exactly; step
                    // down one.
                    --start;
                } else {
                    // Width overflows with room left in height; the ratio is below 1, so this
                    // still shrinks the size.
                    start = (int) ((stLayoutHeight / (double) targetHeight) * start + start) / 2;
                }

                // At or below the minimum the loop exits with the layout built at the last tried
                // size, even though it overflows.
                if (start > minSize) {
                    /* 尚未到最小值，試試新字體大小 */
                    continue;
                }
            } else {
                // 太小或「太剛好」啦
                if (numOfLine > 1 && start > minSize) {
                    // 多行時盡量避免出現只有單一字元的首行或末行，依 StaticLayout 實際折行的結果判斷
                    if (!fitsLines(workingString, stLayout)) {
                        // More wrapped lines than words means a word was broken mid-way; a smaller
                        // size is tried.
                        --start;
                        continue;
                    }

                    // Lengths count characters including any newline that ends the line.
                    int firstLineLength = stLayout.getLineEnd(0) - stLayout.getLineStart(0);
                    int lastLineLength = stLayout.getLineEnd(numOfLine - 1) - stLayout.getLineStart(numOfLine - 1);
                    if (firstLineLength > 1 && lastLineLength > 1) {
                        // 以上剛好兩個條件都符合，這就許可
                    } else if (firstLineLength == 1 && lastLineLength > 1) {
                        // 開頭單字，看看是否是 \n，若是，這就許可
                        if (workingString.substring(stLayout.getLineStart(0), stLayout.getLineEnd(0)).equals("\n")) {
                        } else {
                            --start;
                            continue;
                        }
                    } else if (firstLineLength > 1 && lastLineLength == 1) {
                        // 結尾單字，透過 split 看看最後一段是否只有一個字
                        String[] strings = workingString.split("\n");
                        if (strings.length <= 1 || strings[strings.length - 1].length() != 1) {
                            --start;
                            continue;
                        }
                    } else {
                        // Both end lines are single characters, so a smaller size is tried.
                        --start;
                        continue;
                    }
                }
            }
            // 沒毛病
            break;
        }

        // 沒有可用的 StaticLayout 時，整段文字以單行放入目標區域
       if (stLayout == null) {
            // Whole text as one line filling the target, with its newlines removed.
            reValue.strings = new String[1];
            reValue.rects = new Rect[1];
            reValue.rects[0] = new Rect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
            reValue.totalHeight = targetRect.height();
            reValue.strings[0] = workingString;
           reValue.strings[0] = reValue.strings[0].replace("\n", "");
        } else {
           int numOfLine = stLayout.getLineCount();
           reValue.strings = new String[numOfLine];
           reValue.rects = new Rect[numOfLine];
           // Copies each wrapped line: its bounds come from the layout and its text is the
           // matching substring, trimmed and stripped of newlines.
           for (int iRow = 0; iRow < numOfLine; ++iRow) {
               int lineStart = stLayout.getLineStart(iRow);
               int lineEnd = stLayout.getLineEnd(iRow);
               reValue.rects[iRow] = new Rect();
               stLayout.getLineBounds(iRow, reValue.rects[iRow]);
               reValue.totalHeight += reValue.rects[iRow].height();
               reValue.strings[iRow] = workingString.substring(lineStart, lineEnd);
               reValue.strings[iRow] = reValue.strings[iRow].trim();
                reValue.strings[iRow] = reValue.strings[iRow].replace("\n", "");
           }
       }
        // Records the Paint's size rounded half up, e.g. 20.5 becomes 21; drawTextLayout draws at
        // this rounded value.
        reValue.fontSize = TextDrawer.measureTextSize(paint);

        return reValue;
    }

    /**
     * 專門用來畫權證名的那個。<br>
     */
    private static TextLayout layoutTextWithBreak(Paint paint, String szName, float maxTextSize, float minTextSize, Rect targetRect) {
        // Lays the name out once; if it wraps and its first line contains the pattern after the
        // first character, a newline is inserted before the pattern and the layout is redone.
        // Example: "ABCD[X]EF" with the bracket at index 4 is laid out again as "ABCD\n[X]EF".
        TextLayout reValue = TextDrawer.layoutText(paint, szName, maxTextSize, minTextSize, targetRect);

        if (reValue != null && reValue.strings.length >= 2) {
            // 第一行含有 WARRANT_NAME_PATTERN 時，於該處插入換行後重新排版
            String title = reValue.strings[0];
            if (title.contains(WARRANT_NAME_PATTERN)) {
                // The index is taken in the trimmed first line but inserted into szName; these
                // positions match only when szName starts without a newline or spaces.
                int idxRightBracket = title.indexOf(WARRANT_NAME_PATTERN);
                // Index 0 is skipped, since a break there would only add an empty first line.
                if (idxRightBracket > 0) {
                    StringBuilder sb = new StringBuilder(szName);
                    sb.insert(idxRightBracket, '\n');
                    reValue = TextDrawer.layoutText(paint, sb.toString(), maxTextSize, minTextSize, targetRect);
                }
            }
        }

        return reValue;
    }

    /**
     * For text with newlines, accepts a layout only if it has no more lines than
     * whitespace-separated tokens. Example: "AB\nCD" has 2 tokens, so a 3-line layout is rejected;
     * text without newlines always passes.
     */
    private static boolean fitsLines(String string, StaticLayout stLayout) {
        if (string.contains("\n")) {
            return string.split("[ \n\\s]+").length >= stLayout.getLineCount();
        } else {
            return true;
        }
    }

    /**
     * Line height in pixels: the larger of top-to-bottom plus leading, and ascent-to-descent
     * rounded. Example: top -30, bottom 8, leading 0 give 38; ascent -28, descent 7.5 give 35; the
     * result is 38. It overwrites the shared gFontMetrics.
     */
    protected static int getTextHeight(Paint paint) {
        paint.getFontMetrics(gFontMetrics);
        return Math.max((int) (gFontMetrics.bottom - gFontMetrics.top + gFontMetrics.leading),
                (int) (gFontMetrics.descent - gFontMetrics.ascent + 0.5));
    }

    /**
     * Rounds half up for positive sizes, e.g. 32.5 becomes 33.
     */
    protected static int measureTextSize(Paint paint) {

        return (int) (paint.getTextSize() + 0.5);
    }

    /**
     * Writes a Rect at the origin with the rounded advance width and the line height; for null or
     * empty text resultPlace is left as it was.
     */
    protected static void measureText2(Paint paint, String s, Rect resultPlace) {
        if (s == null || s.isEmpty())
            return;
        int height = getTextHeight(paint);
        int width = (int) (paint.measureText(s) + 0.5);
        resultPlace.set(0, 0, width, height);
    }

    /**
     * The Paint is kept by reference, so changes made by the draw methods show up to whoever else
     * holds it.
     */
    private void setPaint(Paint paint) {
        mPaint = paint;
        mPaint.setAntiAlias(true);
    }

    /**
     * 設定這種圖表繪圖物件是否跳過繪製背景。<br>
     * Set skip-draw-background or not.<br>
     *
     * @param skip
     *            <label>true:</label> 跳過繪製背景<br>
     *            <label>true:</label> skip draw background<br>
     *            <label>false:</label> 不跳過繪製背景<br>
     *            <label>false:</label> do not skip draw background<br>
     */
    public void setSkipDrawBackground(boolean skip) {
        mSkipDrawBackground = skip;
    }

    /**
     * 取得這種圖表繪圖物件所使用的 Paint 物件。<br>
     * Get the Paint object used by this drawing object.<br>
     *
     * @return <b>Paint</b> 欲使用的 Paint 物件。<br>
     *         <b>Paint</b> the Paint object in use.<br>
     */
    public Paint getPaint() {
        return mPaint;
    }

    /**
     * 設定文字字型。
     *
     * @param typeface
     *            字型。<br>
     *            The typeface object of this Paint object.<br>
     */
    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        mPaint.setTypeface(mTypeface);
    }

    /**
     * 設定文字大小。<br>
     * Set the text-size of this Paint object.<br>
     *
     * @param textSize
     *            文字大小。<br>
     *            The text-size of this Paint object.<br>
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        mPaint.setTextSize(mTextSize);
    }

    public float getTextSize() {
        return mTextSize;
    }

    /**
     * 設定前景顏色。<br>
     * Set the foreground color of this Paint object.<br>
     *
     * @param color
     *            前景顏色。<br>
     *            The foreground color of this Paint object.<br>
     */
    public void setForegroundColor(int color) {
        mForegroundColor = color;
    }

    /**
     * Color 0 is skipped entirely. The corner radius is the static gFillRectRadius, shared by all
     * instances; with 0 the result is a plain rectangle.
     */
    public void fillRect(Canvas canvas, Rect rect, int color) {
        if (color == 0)
            return;
        mPaint.setColor(color);
        // The style and stroke width are left on the Paint after this call.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(0);
        gTempRectF.set(rect);
        canvas.drawRoundRect(gTempRectF, gFillRectRadius, gFillRectRadius, mPaint);
    }

    /**
     * Cache of gradients keyed by gradientKey, shared by all instances; a key stays in it once
     * put.
     */
    private static SparseArray<LinearGradient> mLinearGradientMap = new SparseArray<LinearGradient>();

    /**
     * 將指定的區域，以指定的兩個顏色做為漸層填色。<br>
     * Draw a given rect with a color gradient.<br>
     *
     * @param canvas
     *            欲填云的 canvas。<br>
     *            The canvas.<br>
     * @param rect
     *            欲填充顏色的矩形區域。<br>
     *            The rect to fill color.<br>
     * @param color1
     *            前景或背景顏色。<br>
     *            The foreground or background color.<br>
     * @param color2
     *            前景或背景顏色。<br>
     *            The foreground or background color.<br>
     */
    public void fillGradientRect(Canvas canvas, Rect rect, int color1, int color2, GradientDirection gradientDirection, int radius) {
        int key = gradientKey(rect, color1, color2, gradientDirection, radius);
        // Boxed here and unboxed again by the SparseArray calls, which take int keys.
        Integer integer = new Integer(key);
        LinearGradient lGradient = null;
        // The gradient is reused only when its key is already present.
        if (mLinearGradientMap.indexOfKey(integer) >= 0)
            lGradient = mLinearGradientMap.get(integer);

        if (lGradient == null) {
            // Vertical: color1 at the top blends to color2 at 90% of the height and stays color2
            // to the bottom; MIRROR reflects the pattern outside the rect.
            if (gradientDirection == GradientDirection.Vertical) {
                lGradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                        new int[]{color1, color2, color2}, new float[]{0, 0.9f, 1},
                        Shader.TileMode.MIRROR);

            } else if (gradientDirection == GradientDirection.InverseVertical) {
                // InverseVertical runs the same stops from the bottom upward.
                lGradient = new LinearGradient(rect.left, rect.bottom, rect.left, rect.top,
                        new int[]{color1, color2, color2}, new float[]{0, 0.9f, 1},
                        Shader.TileMode.MIRROR);

            } else if (gradientDirection == GradientDirection.Horizontal) {
                // Horizontal: color1 stays solid for the first 30% of the width, then blends to
                // color2 at the right edge.
                lGradient = new LinearGradient(rect.left, rect.top, rect.right, rect.top,
                        new int[]{color1, color1, color2}, new float[]{0, 0.3f, 1},
                        Shader.TileMode.MIRROR);


            } else if (gradientDirection == GradientDirection.InverseHorizontal) {
                // InverseHorizontal runs the same stops from the right edge leftward.
                lGradient = new LinearGradient(rect.right, rect.top, rect.left, rect.top,
                        new int[]{color1, color1, color2}, new float[]{0, 0.3f, 1},
                        Shader.TileMode.MIRROR);

            }
            mLinearGradientMap.put(integer, lGradient);
        }

        if (lGradient != null)
            mPaint.setShader(lGradient);

        // With a shader set, only the alpha of the Paint color is applied to the gradient, so the
        // first nonzero color decides the opacity; with both colors 0 the fill is fully
        // transparent.
        if (color1 != 0) {
            mPaint.setColor(color1);
        } else if (color2 != 0) {
            mPaint.setColor(color2);
        } else {
            mPaint.setColor(0);
        }
        // The style is not set here; the fill uses whatever style the previous call left on the
        // Paint.
        mPaint.setStrokeWidth(0);
        if (radius == 0) {
            canvas.drawRect(rect, mPaint);
        } else {
            gTempRectF.set(rect);
            canvas.drawRoundRect(gTempRectF, radius, radius, mPaint);
        }

        // The shader is cleared so later text and line draws on the shared Paint use plain colors.
        if (lGradient != null)
            mPaint.setShader(null);

    }

    /**
     * 以指定的兩個顏色建立漸層。<br>
     * Create a color gradient for the given rect.<br>
     *
     * @param color1
     *            前景或背景顏色。<br>
     *            The foreground or background color.<br>
     * @param color2
     *            前景或背景顏色。<br>
     *            The foreground or background color.<br>
     */
    public LinearGradient createGradient(Rect rect, int color1, int color2, GradientDirection gradientDirection) {
        // Builds a symmetric gradient, not cached: color2 at both edges and a solid color1 band
        // from 45% to 55% along the chosen direction. The caller keeps it and passes it to
        // fillRectWithGradient.
        LinearGradient gradient = null;
        if (gradientDirection == GradientDirection.Vertical) {
            gradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                    new int[]{color2, color1, color1, color2}, new float[]{0, 0.45f, 0.55f, 1},
                    Shader.TileMode.MIRROR);
        } else if (gradientDirection == GradientDirection.InverseVertical) {
            gradient = new LinearGradient(rect.left, rect.bottom, rect.left, rect.top,
                    new int[]{color2, color1, color1, color2}, new float[]{0, 0.45f, 0.55f, 1},
                    Shader.TileMode.MIRROR);
        } else if (gradientDirection == GradientDirection.Horizontal) {
            gradient = new LinearGradient(rect.left, rect.top, rect.right, rect.top,
                    new int[]{color2, color1, color1, color2}, new float[]{0, 0.45f, 0.55f, 1},
                    Shader.TileMode.MIRROR);
        } else if (gradientDirection == GradientDirection.InverseHorizontal) {
            gradient = new LinearGradient(rect.right, rect.top, rect.left, rect.top,
                    new int[]{color2, color1, color1, color2}, new float[]{0, 0.45f, 0.55f, 1},
                    Shader.TileMode.MIRROR);
        }

        return gradient;
    }

    /**
     * A null gradient draws nothing; otherwise the shader is set only for this one drawRect.
     */
    public void fillRectWithGradient(Canvas canvas, Rect rect, LinearGradient gradient) {
        if (gradient != null) {
            mPaint.setShader(gradient);
            mPaint.setStrokeWidth(0);
            canvas.drawRect(rect, mPaint);
            mPaint.setShader(null);
        }
    }

    /**
     * 將指定的區域，依背景樣式以背景色單色填充，或以背景色與取得自 ThemeManager 的漸層終點色做為 [Inverse-]Gradient 填色。<br>
     * Draw a given rect with the background color, either filled or as a color gradient
     * ending in a color taken from {@link ThemeManager}.<br>
     *
     * @param canvas
     *            欲填云的 canvas。<br>
     *            The canvas.<br>
     * @param rect
     *            欲填充顏色的矩形區域。<br>
     *            The rect to fill color.<br>
     * @param bgColor
     *            背景顏色。<br>
     *            The background color.<br>
     * @param bgStyle
     *            背景顏色樣式。<br>
     *            The background frame style, can not be null.<br>
     * @see BackgroundStyle
     * @see #fillGradientRect(Canvas, Rect, int, int, GradientDirection, int)
     */
    public void drawBackground(Canvas canvas, Rect rect, int bgColor, BackgroundStyle bgStyle) {
        // Fills behind text by style: Fill uses the background color alone, while the two gradient
        // styles blend it toward an end color from the theme, with a fixed corner radius of 10 px.
        // A zero background color, None, or the skip flag draws nothing.
        if (mSkipDrawBackground)
            return;
        if (bgColor != 0) {
            StackOverflowError e = null;
            switch (bgStyle) {
                case Fill:
                    fillRect(canvas, rect, bgColor);
                    break;
                case Gradient:
                    // Looked up once and then reused by every instance.
                    if (gPriceTextGradientEndColorUpLimit == null) {
                        gPriceTextGradientEndColorUpLimit = ThemeManager.getInstance().getUiColor(
                                ResourceIds.ColorIds.color_SYM_PriceTextGradientEndColorUpLimit);
                    }

                    int endColor = gPriceTextGradientEndColorUpLimit.background;
                    try {
                        // Vertical direction, so the background color is at the top and the end
                        // color fills the bottom.
                        fillGradientRect(canvas, rect, bgColor, endColor, GradientDirection.Vertical, 10);
                    } catch (StackOverflowError e1) {
                        e = e1;
                    }
                    break;
                case InverseGradient:
                    if (gPriceTextGradientEndColorDownLimit == null) {
                        gPriceTextGradientEndColorDownLimit = ThemeManager.getInstance().getUiColor(
                                ResourceIds.ColorIds.color_SYM_PriceTextGradientEndColorDownLimit);
                    }

                    int endColorDownLimit = gPriceTextGradientEndColorDownLimit.background;
                    try {
                        // InverseVertical direction, so the background color is at the bottom.
                        fillGradientRect(canvas, rect, bgColor, endColorDownLimit, GradientDirection.InverseVertical,
                                10);
                    } catch (StackOverflowError e2) {
                        e = e2;
                    }
                    break;
                default:
                    break;
            }
            // If either gradient fill threw, a plain fill with the background color is drawn
            // instead.
            if (e != null) {
                try {
                    fillRect(canvas, rect, bgColor);
                } catch (StackOverflowError e2) {
                }
            }
        }
    }

    /**
     * Draws text so the font's top touches place.top: the baseline is place.top - top + leading.
     * Example: place.top 100, top -30, leading 0 gives baseline 130. The x position is place.left,
     * read against the Paint's current text align.
     */
    private void drawTextOrTriangle(Canvas canvas, String text, Rect place, int fgColor) {
        // The typeface is loaded again because other calls on the shared Paint can change it.
        mPaint.setTypeface(mTypeface);
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setColor(fgColor);
        mPaint.getFontMetrics(gFontMetrics);
        int baseline = place.top - ((int) gFontMetrics.top) + ((int) gFontMetrics.leading);
        if (text.equals(TRIANGLE_UP)){
            drawTriangle(canvas, true, place, gFontMetrics);
        }else if (text.equals(TRIANGLE_DOWN)) {
            drawTriangle(canvas, false, place, gFontMetrics);
        }else {
            if (mDrawTextShadow) {
                // The shadow layer is set on every text draw so a shadow from an earlier call does
                // not carry over.
                mPaint.setShadowLayer(gShadowRadius, gShadowDx, gShadowDy, fgColor);
            } else {
                mPaint.setShadowLayer(0, 0, 0, 0);
            }
            canvas.drawText(text, place.left, baseline, mPaint);
        }
    }

    /**
     * 將指定的字串畫進指定的區域。<br>
     * Draw the string into the given rect.<br>
     *
     * @param canvas
     *            欲填云的 canvas。<br>
     *            The canvas.<br>
     * @param s
     *            欲繪製的字串內容。<br>
     *            The string.<br>
     * @param place
     *            欲填充顏色的矩形區域。<br>
     *            The place to draw.<br>
     * @param horizontalAlignment
     *            水平對齊方式設定。<br>
     *            The horizontal alignment style to draw the text.<br>
     * @param verticalAlignment
     *            垂直對齊方式設定。<br>
     *            The vertical alignment style to draw the text.<br>
     * @param fgColor
     *            前景（文字）顏色。<br>
     *            The foreground color.<br>
     * @param bgColor
     *            背景顏色。<br>
     *            The background color.<br>
     * @param bgStyle
     *            背景顏色樣式。<br>
     *            The background frame style, can not be null.<br>
     * @param fillWholeRect
     *            <label>true</label> : 填滿指定的「place」區域，不留空隙。<br>
     *            <label>true</lael> : Fill the whole place.<br>
     *            <br>
     *            <label>false</label> : 僅填到指定的畫字後的文字大小。<br>
     *            <label>false</lavel> : Just fit the text-rect-place to draw.<br>
     * @return 實際填充的區域。<br>
     *         The result rect of this draw action.<br>
     * @see Alignment.HorizontalAlignment
     * @see Alignment.VerticalAlignment
     * @see BackgroundStyle
     * @see #fitTextSize(Paint, String, float, Rect, Rect)
     * @see #alignRect(Rect, Rect, Alignment.HorizontalAlignment, Alignment.VerticalAlignment)
     * @see #drawBackground(Canvas, Rect, int, BackgroundStyle)
     */
    public Rect drawText(Canvas canvas, String s, Rect place, Alignment.HorizontalAlignment horizontalAlignment,
                         Alignment.VerticalAlignment verticalAlignment, int fgColor, int bgColor, BackgroundStyle bgStyle, boolean fillWholeRect) {
        // Load the instance style again, since an earlier draw may have left a fitted or other
        // size on the Paint.
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);
        gDrawTextRect.setEmpty();
        // Leaves the Paint at the fitted size, which drawTextOrTriangle then draws with.
        TextDrawer.fitTextSize(mPaint, s, mTextSize, place, gDrawTextRect);
        alignRect(place, gDrawTextRect, horizontalAlignment, verticalAlignment);

        int grayPlaceTopOffset = 0;
        if (fillWholeRect)
            gFillBGRect.set(place.left, place.top + grayPlaceTopOffset, place.right, place.bottom + grayPlaceTopOffset);
        else
            gFillBGRect.set(gDrawTextRect.left, place.top + grayPlaceTopOffset, gDrawTextRect.right,
                    place.bottom + grayPlaceTopOffset);
        drawBackground(canvas, gFillBGRect, bgColor, bgStyle);
        drawTextOrTriangle(canvas, s, gDrawTextRect, fgColor);
        // Returns the shared static rect, so it is overwritten by the next drawText call on any
        // TextDrawer.
        return gDrawTextRect;
    }

    /**
     * Draws the rules two stroke widths outside the rect. Example: with a 3 px stroke and top 100,
     * the top rule is at y = 94. It leaves the line color and stroke width on the Paint.
     */
    private void drawTopBottomLine(Canvas canvas, int left, int top, int right, int bottom, int lineColor,
                                   LineStyle lineStyle) {
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        int topY = top - STROKE_WIDTH * 2;
        int bottomY = bottom + STROKE_WIDTH * 2;

        switch (lineStyle) {
            case None:
                break;
            case Bottom:
                canvas.drawLine(left, bottomY, right, bottomY, mPaint);
                break;
            case Top:
                canvas.drawLine(left, topY, right, topY, mPaint);
                break;
            case TopAndBottom:
                canvas.drawLine(left, topY, right, topY, mPaint);
                canvas.drawLine(left, bottomY, right, bottomY, mPaint);
                break;
        }
    }

    /**
     * 將指定的字串畫進指定的區域，並加上指定的線段樣式於上下。<br>
     * Draw a string into the given rect, and draw the lines at top
     * and bottom if indicated by the line-style.<br>
     *
     * @param canvas
     *            欲填云的 canvas。<br>
     *            The canvas.<br>
     * @param s
     *            欲繪製的字串內容。<br>
     *            The string.<br>
     * @param place
     *            欲填充顏色的矩形區域。<br>
     *            The place to draw.<br>
     * @param horizontalAlignment
     *            水平對齊方式設定。<br>
     *            The horizontal alignment style to draw the text.<br>
     * @param verticalAlignment
     *            垂直對齊方式設定。<br>
     *            The vertical alignment style to draw the text.<br>
     * @param fgColor
     *            前景（文字）顏色。<br>
     *            The foreground color.<br>
     * @param bgColor
     *            背景顏色。<br>
     *            The background color.<br>
     * @param bgStyle
     *            背景顏色樣式。<br>
     *            The background frame style, can not be null.<br>
     * @param lineColor
     *            線段顏色。<br>
     *            The line color.<br>
     * @param lineStyle
     *            欲增加到文字上下的線段類別。<br>
     *            The line style to draw to the string, can add at top and bottom.<br>
     * @param fillWholeRect
     *            <label>true</label> : 填滿指定的「place」區域，不留空隙。<br>
     *            <label>true</lael> : Fill the whole place.<br>
     *            <br>
     *            <label>false</label> : 僅填到指定的畫字後的文字大小。<br>
     *            <label>false</lavel> : Just fit the text-rect-place to draw.<br>
     * @see #drawText(Canvas, String, Rect, Alignment.HorizontalAlignment, Alignment.VerticalAlignment, int, int, BackgroundStyle, boolean)
     * @see #drawTopBottomLine(Canvas, int, int, int, int, int, LineStyle)
     */
    public void drawTextWithLine(Canvas canvas, String s, Rect place, Alignment.HorizontalAlignment horizontalAlignment,
                                 Alignment.VerticalAlignment verticalAlignment, int fgColor, int bgColor, BackgroundStyle bgStyle, int lineColor,
                                 LineStyle lineStyle, boolean fillWholeRect) {
        // drawText leaves the fitted size on the Paint and returns the aligned text rect, which
        // the rules follow.
        Rect rect = drawText(canvas, s, place, horizontalAlignment, verticalAlignment, fgColor, bgColor, bgStyle,
                fillWholeRect);
        // Copied because the returned Rect is a static scratch that other draws overwrite.
        gDrawTextTopBottomLine.set(rect);
        drawTopBottomLine(canvas, gDrawTextTopBottomLine.left, gDrawTextTopBottomLine.top, gDrawTextTopBottomLine.right,
                gDrawTextTopBottomLine.bottom, lineColor, lineStyle);
    }

    private void drawTriangle(Canvas canvas, boolean isUp, Rect place, Paint.FontMetrics fontMetrics) {
        // Side length is -ascent plus (ascent - top), with each part truncated separately, i.e.
        // about -top. Example: ascent -28.4 and top -31.2 give 28 + 2 = 30.
        int triangleWidth = (int) (-fontMetrics.ascent) + (int) (fontMetrics.ascent - fontMetrics.top);
        int triangleHeight = triangleWidth;
        // The square is centered in place on both axes.
        int triangleLeft = place.left + (place.width() - triangleWidth) / 2;
        int triangleTop = place.top + (place.height() - triangleHeight) / 2;
        if (!isUp) {
            // For a down triangle the origin moves to the square's bottom, so the flip below maps
            // it back into the same square.
            triangleTop = triangleTop + triangleHeight;
        }
        TrianglePath trianglePath = null;
        for (int i = 0; i < mTrianglePattList.size(); i++) {
            TrianglePath temp = mTrianglePattList.get(i);
            if (temp.matchesSize(triangleWidth, triangleHeight)) {
                trianglePath = temp;
                break;
            }
        }
        if (trianglePath == null) {
            trianglePath = new TrianglePath();
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            // Path at the origin: apex at the top middle, base along y = side; the final lineTo
            // back to the apex repeats what close() does.
            path.moveTo(triangleWidth / 2, 0);
            path.lineTo(0, triangleWidth);
            path.lineTo(triangleWidth, triangleWidth);
            path.lineTo(triangleWidth / 2, 0);
            path.close();
            trianglePath.mPath = path;
            trianglePath.mHeight = triangleHeight;
            trianglePath.mWidth = triangleWidth;
            mTrianglePattList.add(trianglePath);
        }
        Path triangle = trianglePath.mPath;
        // save/restore keeps the translate and flip from affecting later draws on the caller's
        // canvas.
        canvas.save();
        canvas.translate(triangleLeft, triangleTop);
        if (!isUp) {
            // Mirrors y about the translated origin, turning the upward path into a downward one.
            canvas.scale(1, -1);
        }
        canvas.drawPath(triangle, mPaint);
        canvas.restore();
    }

    /**
     * 將指定的字串陣列畫進指定的區域。<br>
     * 注意！若未與 textColors、bgColors 一併設定或限制長度，將會產生損壞的結果！<br>
     * Draw a string array into the given rect.<br>
     * * Notice: Must be set or limited to the size of textColors or bgColors
     * combined, otherwise, destroy the result!<br>
     *
     * @param canvas
     *            欲填云的 canvas。<br>
     *            The canvas.<br>
     * @param strings
     *            欲繪製的字串內容。<br>
     *            The strings.<br>
     * @param place
     *            欲填充顏色的矩形區域。<br>
     *            The place to draw.<br>
     * @param horizontalAlignment
     *            水平對齊方式設定。<br>
     *            The horizontal alignment style to draw the text.<br>
     * @param verticalAlignment
     *            垂直對齊方式設定。<br>
     *            The vertical alignment style to draw the text.<br>
     * @param textColors
     *            各字串的前景（文字）顏色。<br>
     *            The foreground colors for each string.<br>
     * @param bgColors
     *            各字串的背景顏色。<br>
     *            The background colors for each string.<br>
     * @param bgStyle
     *            背景顏色樣式。<br>
     *            The background frame style, can not be null.<br>
     * @param fillWholeRect
     *            <label>true</label> : 填滿指定的「place」區域，不留空隙。<br>
     *            <label>true</lael> : Fill the whole place.<br>
     *            <br>
     *            <label>false</label> : 僅填到指定的畫字後的文字大小。<br>
     *            <label>false</lavel> : Just fit the text-rect-place to draw.<br>
     * @see #drawText(Canvas, String, Rect, Alignment.HorizontalAlignment, Alignment.VerticalAlignment, int, int, BackgroundStyle, boolean)
     * @see #drawTopBottomLine(Canvas, int, int, int, int, int, LineStyle)
     */
    public void drawTextArray(Canvas canvas, String[] strings, Rect place,
                              Alignment.HorizontalAlignment horizontalAlignment, Alignment.VerticalAlignment verticalAlignment, int[] textColors, int[] bgColors,
                              BackgroundStyle bgStyle, int lineColor, LineStyle lineStyle, boolean fillWholeRect) {

        // strings, textColors and bgColors must not be null; textColors needs an entry for each
        // string and bgColors at least one.
        if (strings.length <= 0)
            return;

        applyTextStyle();

        gDrawTextArrayTopBottomLineTempRect.setEmpty();
        // One fitted size is shared by all segments, so they sit side by side at one height.
        fitTextSizeForLines(mPaint, strings, mTextSize, place, gDrawTextArrayTopBottomLineTempRect);
        alignRect(place, gDrawTextArrayTopBottomLineTempRect, horizontalAlignment, verticalAlignment);
        // The aligned block is copied into a cursor Rect that moves left to right across the
        // segments.
        gDrawTextArrayTopBottomLineCanvasRect.set(gDrawTextArrayTopBottomLineTempRect);

        // 填背景
        if (fillWholeRect) {
            gTempRect.left = place.left;
            gTempRect.top = place.top;
            gTempRect.right = place.right;
            gTempRect.bottom = place.bottom;
        } else {
            gTempRect.left = gDrawTextArrayTopBottomLineCanvasRect.left;
            gTempRect.top = gDrawTextArrayTopBottomLineCanvasRect.top;
            gTempRect.right = gDrawTextArrayTopBottomLineCanvasRect.right;
            gTempRect.bottom = gDrawTextArrayTopBottomLineCanvasRect.bottom;
        }
        // One background for the whole row, always taken from bgColors[0].
        drawBackground(canvas, gTempRect, bgColors[0], bgStyle);

        for (int i = 0; i < strings.length; ++i) {

            String s = strings[i];
            // An empty segment is skipped and the cursor does not move.
            if (s.isEmpty()) {
                continue;
            }
            int fgColor = textColors[i];
            // Measured at the fitted size so the cursor advances by the width actually drawn.
            measureText2(mPaint, s, gDrawTextArrayTopBottomLineTempRect);
            gDrawTextArrayTopBottomLineCanvasRect.right = gDrawTextArrayTopBottomLineCanvasRect.left
                    + gDrawTextArrayTopBottomLineTempRect.width();
            drawTextOrTriangle(canvas, s, gDrawTextArrayTopBottomLineCanvasRect, fgColor);
            drawTopBottomLine(canvas, gDrawTextArrayTopBottomLineCanvasRect.left,
                    gDrawTextArrayTopBottomLineCanvasRect.top, gDrawTextArrayTopBottomLineCanvasRect.right,
                    gDrawTextArrayTopBottomLineCanvasRect.bottom, lineColor, lineStyle);
            // The next segment starts where this one ends.
            gDrawTextArrayTopBottomLineCanvasRect.left = gDrawTextArrayTopBottomLineCanvasRect.right;
        }

    }

    private void applyTextStyle() {
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize);
    }

    /**
     * Draws two strings, fitted as one row: the first is placed by the alignment inside the width
     * left after reserving room for the second, and the second follows right after the first.
     * Fewer than two strings draws nothing; both color arrays need the indices used below.
     */
    public void drawTextPair(Canvas canvas, String[] strings, Rect place,
                             Alignment.HorizontalAlignment horizontalAlignment, Alignment.VerticalAlignment verticalAlignment, int[] textColors, int[] bgColors,
                             BackgroundStyle bgStyle, int lineColor, LineStyle lineStyle, boolean fillWholeRect) {
        if (strings.length < 2)
            return;
        applyTextStyle();

        gDrawTextArrayTopBottomLineTempRect.setEmpty();
        fitTextSizeForLines(mPaint, strings, mTextSize, place, gDrawTextArrayTopBottomLineTempRect);
        alignRect(place, gDrawTextArrayTopBottomLineTempRect, horizontalAlignment, verticalAlignment);
        gDrawTextArrayTopBottomLineCanvasRect.set(gDrawTextArrayTopBottomLineTempRect);

        // Measured after fitting, so it matches the drawn width; the cast truncates the fraction.
        int rightText2TextWidth = (int) getPaint().measureText(strings[1]);
        // 填背景
        if (fillWholeRect) {
            gTempRect.left = place.left;
            gTempRect.top = place.top;
            // The background stops before the second string's reserved width.
            gTempRect.right = place.right - rightText2TextWidth;

            gTempRect.bottom = place.bottom;
        } else {
            gTempRect.left = gDrawTextArrayTopBottomLineCanvasRect.left;
            gTempRect.top = gDrawTextArrayTopBottomLineCanvasRect.top;
            gTempRect.right = gDrawTextArrayTopBottomLineCanvasRect.right - rightText2TextWidth;
            gTempRect.bottom = gDrawTextArrayTopBottomLineCanvasRect.bottom;
        }
        drawBackground(canvas, gTempRect, bgColors[0], bgStyle);
        for (int i = 0; i < 2; ++i) {
            String s = strings[i];
            if (s.isEmpty()) {
                continue;
            }
            int fgColor = textColors[i];
            if (i == 0) {
                int leftTextWidth = (int) getPaint().measureText(s);
                // Free space after both strings. Example: place 0..200, second width 40, first
                // width 60 give 100; CENTER puts the first at 50..110 and the second at 110..150.
                int textSpan = place.right - place.left - rightText2TextWidth - leftTextWidth;
                switch (horizontalAlignment) {
                    case LEFT:
                        gDrawTextArrayTopBottomLineCanvasRect.left = place.left;
                        gDrawTextArrayTopBottomLineCanvasRect.right = place.left + leftTextWidth;
                        break;

                    case CENTER:
                        gDrawTextArrayTopBottomLineCanvasRect.left = place.left + textSpan / 2;
                        gDrawTextArrayTopBottomLineCanvasRect.right = place.left + textSpan / 2 + leftTextWidth;
                        break;

                    case RIGHT:
                        // RIGHT puts the first string against the second's reserved area, e.g.
                        // 100..160 with the second at 160..200 in the example above.
                        gDrawTextArrayTopBottomLineCanvasRect.left = place.right - rightText2TextWidth - leftTextWidth;
                        gDrawTextArrayTopBottomLineCanvasRect.right = place.right - rightText2TextWidth;
                        break;
                    default:
                        break;

                }
                drawTextOrTriangle(canvas, s, gDrawTextArrayTopBottomLineCanvasRect, fgColor);
                drawTopBottomLine(canvas, gDrawTextArrayTopBottomLineCanvasRect.left, gDrawTextArrayTopBottomLineCanvasRect.top, gDrawTextArrayTopBottomLineCanvasRect.right, gDrawTextArrayTopBottomLineCanvasRect.bottom, lineColor, lineStyle);
            } else {
                // The second string starts at the first one's right edge; if the first was empty,
                // the cursor still holds the block from alignRect.
                gDrawTextArrayTopBottomLineCanvasRect.left = gDrawTextArrayTopBottomLineCanvasRect.right;
                gDrawTextArrayTopBottomLineCanvasRect.right = gDrawTextArrayTopBottomLineCanvasRect.left + rightText2TextWidth;
                drawTextOrTriangle(canvas, s, gDrawTextArrayTopBottomLineCanvasRect, fgColor);
                drawTopBottomLine(canvas, gDrawTextArrayTopBottomLineCanvasRect.left, gDrawTextArrayTopBottomLineCanvasRect.top, gDrawTextArrayTopBottomLineCanvasRect.right, gDrawTextArrayTopBottomLineCanvasRect.bottom, lineColor, lineStyle);
            }
        }
    }

    /**
     * 將指定的字串自動折行畫進指定的區域，並於文字右側畫上圖示。<br>
     * Draw the string with line breaks into the given rect, followed by a bitmap.<br>
     */
    public void drawTextWithBitmap(Canvas canvas, String s, Rect place, Rect drawPlace,
                                   Alignment.HorizontalAlignment horizontalAlignment, Alignment.VerticalAlignment verticalAlignment, Bitmap bitmap) {
        // Lays the text out in place minus a square at the right whose side is the place height,
        // draws it into drawPlace when given, and draws the bitmap in that square's size just
        // right of the widest line.
        if (DjHelper.isNullOrEmpty(s))
            return;
        Rect target = drawPlace != null ? drawPlace : place;
        // Filled with mBackgroundColor, which is skipped when it is 0.
        fillRect(canvas, place, mBackgroundColor);
        mPaint.setColor(mForegroundColor);
        // 右側保留一個與高度等寬的區域給圖示
        gTempRect.set(place.left, place.top, place.right - place.height(), place.bottom);
        // The text may shrink down to 10 px.
        TextLayout textLayout = layoutTextWithBreak(mPaint, s, mTextSize, 10.0f, gTempRect);
        gDrawTextArrayTopBottomLineTempRect.setEmpty();
        String[] strings = textLayout != null ? textLayout.strings : new String[0];
        int textWidth = 0;
        for (String line : strings) {
            // Lines are measured with the size layoutText left on the Paint; the result Rect
            // starts at 0, so right is each line's width.
            measureText2(mPaint, line, gDrawTextArrayTopBottomLineTempRect);
            textWidth = Math.max(textWidth, gDrawTextArrayTopBottomLineTempRect.right);
        }
        if (textLayout != null) {
            drawTextLayout(canvas, target, textLayout, horizontalAlignment, verticalAlignment);
            if (bitmap != null) {
                // The bitmap Rect is in canvas coordinates from x = textWidth and y = 0, a square
                // with the place height as its side.
                gTempRect.set(textWidth, 0, place.height() + textWidth, place.height());
                canvas.drawBitmap(bitmap, null, gTempRect, mPaint);
            }
        }
    }

    /**
     * 將指定的字串自動折行畫進指定的區域。<br>
     * Draw the string with line breaks into the given rect.<br>
     */
    public void drawMultiLineText(Canvas canvas, String s, Rect place, Rect drawPlace,
                                  Alignment.HorizontalAlignment horizontalAlignment, Alignment.VerticalAlignment verticalAlignment) {
        if (DjHelper.isNullOrEmpty(s))
            return;
        Rect target = drawPlace != null ? drawPlace : place;
        fillRect(canvas, place, mBackgroundColor);
        mPaint.setColor(mForegroundColor);
        // Layout uses place, drawing uses target; these differ only when drawPlace is given.
        TextLayout textLayout = layoutTextWithBreak(mPaint, s, mTextSize, 10.0f, place);
        if (textLayout != null) {
            // Short strings get their lines sliced from the original text again, keeping spaces
            // that layoutText's trim removed. Example: "A\nBC" gives "A", then the newline is
            // skipped and "BC" is taken.
            if (s.length() <= 4) {
                if (!mMultiLineResultMap.containsKey(s)) {
                    // Stores the caller's place reference, so later changes to that Rect show up
                    // in the cached entry.
                    textLayout.rect = place;
                    mMultiLineResultMap.put(s, textLayout);
                }
                // 短字串的各行依序改以原字串切出
                int offset = 0;
                for (int i = 0; i < textLayout.strings.length; i++) {
                    // Skips the newlines between lines so the next slice starts at visible text.
                    while (offset < s.length() && s.charAt(offset) == '\n') {
                        offset++;
                    }
                    int end = textLayout.strings[i].length() + offset;
                    // A slice that would pass the end of the string is left as layoutText made it.
                    if (end <= s.length()) {
                        textLayout.strings[i] = s.substring(offset, end);
                        offset += textLayout.strings[i].length();
                    }
                }
            }
            drawTextLayout(canvas, target, textLayout, horizontalAlignment, verticalAlignment);
        }
    }

    /**
     * Draws a TextLayout as a block: the block is place-wide and totalHeight tall, aligned into
     * place, and each line's bounds are offset into it. Paint.Align is set to match the alignment,
     * so each line's x is its left edge, middle or right edge.
     */
    private void drawTextLayout(Canvas canvas, Rect place, TextLayout textLayout,
                                Alignment.HorizontalAlignment horizontalAlignment, Alignment.VerticalAlignment verticalAlignment) {
        // Draw at the size the layout recorded, not at mTextSize.
        mPaint.setTextSize(textLayout.fontSize);
        gTempTranslateRect.set(0, 0, place.width(), textLayout.totalHeight);
        alignRect(place, gTempTranslateRect, horizontalAlignment, verticalAlignment);
        switch (horizontalAlignment) {
            case LEFT:
                mPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case RIGHT:
                mPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            case CENTER:
                mPaint.setTextAlign(Paint.Align.CENTER);
                break;
            default:
                break;
        }
        gTempRect.setEmpty();
        for (int i = 0; i < textLayout.strings.length; i++) {
            String s = textLayout.strings[i];
            gTempRect.set(textLayout.rects[i]);
            gTempRect.offset(gTempTranslateRect.left, gTempTranslateRect.top);
            // 依文字對齊方式移動繪製起點
            switch (horizontalAlignment) {
                case RIGHT:
                    // With right-aligned text, x must be the block's right edge.
                    gTempRect.offset(gTempTranslateRect.width(), 0);
                    break;
                case CENTER:
                    // With centered text, x must be the block's middle.
                    gTempRect.offset(gTempTranslateRect.width() / 2, 0);
                    break;
                default:
                    break;
            }
            drawTextOrTriangle(canvas, s, gTempRect, mForegroundColor);
        }
        // Restored because drawTextOrTriangle and the other draws pass a left edge as x.
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Read on each text draw; shadow size and offset come from the static gShadow fields.
     */
    public void setDrawTextShadow(boolean drawTextShadow) {
        mDrawTextShadow = drawTextShadow;
    }

}
