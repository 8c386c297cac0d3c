/*
 * Holds the layout values and factories for the generated A4 PDF forms. A static initializer
 * converts millimetre sizes to iText points and fills the public final fields with margins, row
 * heights, column widths, barcode positions and fonts. Static factories hand out fonts,
 * paragraphs, cells and hyphenated chunks, all set up the same way. The fields are filled in one
 * fixed order because several are derived from earlier ones, above all the text-zone rectangle
 * built from the document margins. Loading the class also points the hyphenator at its pattern
 * directory, so every chunk built here can hyphenate French text.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf;

import ch.fendenix.tax.common.presentation.cd.Messages;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Utilities;
import com.lowagie.text.pdf.HyphenationAuto;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.hyphenation.Hyphenator;

/**
 * Final with a private constructor, so it is only a holder of static values and helpers and is
 * never subclassed or instantiated.
 */
public final class PDFConstants {

    /**
     * Directory of hyphenation pattern files, registered with the hyphenator at class load, before
     * newDefaultChunk can ask for French hyphenation.
     */
    private static final String HYPHENATION_DIRPATH = "config/cd/resources/hyph/";

    /**
     * Page format every page dimension and the text zone derive from; iText's A4 is 595 x 842
     * points.
     */
    private static final Rectangle PAGE_SIZE;

    public static final float PAGE_HEIGHT;
    public static final float PAGE_WIDTH;
    /**
     * A plain count, not a length, so unlike most fields here it is not converted from
     * millimetres.
     */
    public static final int MIN_GROUP_COUNT_BEFORE_TABLE_SPLIT = 2;

    public static final float LIBELLE_TABLE_INDENT;

    public static final float LIBELLE_BOTTOM_PADDING;
    public static final float LIBELLE_ROW_HEIGHT;

    public static final float LIBELLE2_BOTTOM_PADDING;
    public static final float LIBELLE2_ROW_HEIGHT;

    public static final float DONNEE_RENSEIGNEE_ROW_HEIGHT;
    public static final float DONNEE_RENSEIGNEE_BOTTOM_PADDING;

    public static final float TITRE_1_BOTTOM_PADDING;
    public static final float TITRE_1_ROW_HEIGHT;

    public static final float TITRE_2_BOTTOM_PADDING;
    public static final float TITRE_2_ROW_HEIGHT;

    public static final float TITRE_3_ROW_HEIGHT_SMALL;
    public static final float TITRE_3_ROW_HEIGHT_MEDIUM;
    public static final float TITRE_3_ROW_HEIGHT_BIG;

    public static final float TITRE_4_ROW_HEIGHT;
    public static final float TITRE_4_BOTTOM_PADDING;

    public static final float LOGO_HEIGHT;

    public static final float DOC_LEFT_MARGIN;
    public static final float DOC_RIGHT_MARGIN;
    public static final float DOC_TOP_MARGIN;
    public static final float DOC_BOTTOM_MARGIN;

    /**
     * Kept private; callers read only its four edges and width, copied into the float fields
     * below.
     */
    private static final Rectangle ZT;
    public static final float ZT_TOP;
    public static final float ZT_BOTTOM;
    public static final float ZT_LEFT;
    public static final float ZT_RIGHT;
    public static final float ZT_WIDTH;

    public static final float HEADER_MARGIN;
    public static final float FOOTER_MARGIN;
    public static final float FOOTER_TOP_FROM_BOTTOM;

    public static final float CHECKBOX_COL_WIDTH;

    public static final float BARCODE_1D_Y_TOP_OFFSET;
    public static final float BARCODE_1D_WIDTH;
    public static final float BARCODE_1D_HEIGHT;

    public static final float BARCODE_A_X_LEFT_OFFSET;
    public static final float BARCODE_B_X_RIGHT_OFFSET;

    public static final Font HEADER_DISCLAIMER_FONT;

    public static final Font LOGO_LINE_1_FONT;
    public static final Font LOGO_LINE_2_FONT;
    public static final Font LOGO_LINE_3_4_FONT;
    public static final Font FOOTER_FONT;
    public static final float BARCODE_2D_WIDTH;
    public static final float BARCODE_2D_X_OFFSET;
    public static final float BARCODE_2D_Y_OFFSET;
    public static final float BARCODE_2D_VERT_SPACE;
    public static final Font BARCODE_2D_DISCLAIMER_FONT;
    public static final float BARCODE_2D_DISCLAIMER_V_PADDING;
    public static final float BARCODE_2D_DISCLAIMER_H_PADDING;
    public static final float BARCODE_2D_SUMMARY_TABLE_1_WIDTH;
    public static final float BARCODE_2D_SUMMARY_TABLE_2_WIDTH;
    public static final float BARCODE_2D_SUMMARY_TABLE_X_OFFSET;
    public static final float BARCODE_2D_SUMMARY_SIG_BOX_WIDTH;
    public static final float BARCODE_2D_SUMMARY_SIG_BOX_HEIGHT;
    public static final float BARCODE_2D_SUMMARY_TABLE_2_COL3_WIDTH;
    public static final float BARCODE_2D_SUMMARY_TABLE_2_ROW_1_2_TOTHEIGHT;
    public static final float BARCODE_2D_SUMMARY_TABLE_2_ROW_4_5_TOTHEIGHT;
    public static final float BARCODE_2D_SUMMARY_VALUE_ROW_HEIGHT;
    public static final float BARCODE_2D_SUMMARY_ANNEXES_LIST_HEIGHT;
    public static final Font BARCODE_2D_SUMMARY_FONT;
    public static final Font BARCODE_2D_SUMMARY_VALUE_FONT;
    public static final Font BARCODE_2D_SUMMARY_COMMENT_FONT;
    public static final Font BARCODE_2D_SUMMARY_ENGAGEMENT_FONT;
    public static final float BARCODE_2D_SUMMARY_BOTTOM_SPACE;
    public static final float DI_PAGE1_ADDRESS_TOP_OFFSET;
    public static final float DI_PAGE1_LEFT_COL_WIDTH;
    public static final Font DI_PAGE1_INSTRUCTIONS_FONT;
    public static final Font DI_PAGE1_ADDRESS_FONT;
    public static final float DI_PAGE1_ADDRESS_LEFT_OFFSET;
    public static final float DI_PAGE1_ADDRESS_HEIGHT;
    public static final float DI_PAGE1_INFO_TABLE_YLINE;
    public static final float DI_PAGE1_INFO_TABLE_COL1_WIDTH;
    public static final float DI_PAGE1_INFO_TABLE_COL3_WIDTH;
    public static final float DI_PAGE1_INFO_TABLE_COL2_WIDTH;
    public static final float DI_PAGE1_ENFANTS_COL1_WIDTH;
    public static final float DI_PAGE1_ENFANTS_COL2_WIDTH;
    public static final float DI_PAGE1_ENFANTS_COL3_WIDTH;
    public static final float DI_PAGE1_ENFANTS_COL4_WIDTH;
    public static final float DI_PAGE1_ENFANTS_COL5_WIDTH;
    public static final float DI_PAGE1_PACS_COL1_WIDTH;
    public static final float DI_PAGE1_PACS_COL2_WIDTH;
    public static final float DI_PAGE1_PACS_COL3_WIDTH;
    public static final float DI_PAGE1_PACS_COL4_WIDTH;
    public static final float DI_PAGE1_PACS_COL5_WIDTH;
    public static final float DI_PAGE1_PACS_COL6_WIDTH;
    public static final float DI_PAGE2_COL_3_WIDTH;
    public static final float DI_PAGE2_COL_4_WIDTH;
    public static final Font DI_PAGE_2_PARTICIPATION_CJ_FONT;

    public static final float DI_PAGE_4_NUMBER_TAB;

    public static final float DI_PAGE_4_TBL_1_COL_1_WIDTH;
    public static final float DI_PAGE_4_TBL_1_COL_2_WIDTH;
    public static final float DI_PAGE_4_TBL_1_COL_3_WIDTH;
    public static final float DI_PAGE_4_TBL_1_COL_4_WIDTH;
    public static final float DI_PAGE_4_TBL_1_COL_5_6_WIDTH;

    public static final float DI_PAGE_4_TBL_6_TO_9_COL_1_2_TOT_WIDTH;
    public static final float DI_PAGE_4_TBL_6_TO_9_COL_3_WIDTH;

    public static final float ANNEXE_03_COL_1_2_TOT_WIDTH;
    public static final float ANNEXE_03_COL_3_WIDTH;
    public static final float ANNEXE_03_COL_4_WIDTH;
    public static final float ANNEXE_03_COL_5_6_TOT_WIDTH;
    public static final float ANNEXE_03_COL_7_WIDTH;
    public static final float ANNEXE_03_COL_8_9_TOT_WIDTH;
    public static final float ANNEXE_04_COL1_WIDTH;
    public static final float ANNEXE_04_COL2_WIDTH;
    public static final float ANNEXE_04_COL3_WIDTH;
    public static final float ANNEXE_04_COL4_WIDTH;
    public static final float ANNEXE_04_COL5_WIDTH;
    public static final float ANNEXE_04_COL6_WIDTH;
    public static final float ANNEXE_01_COL1_2_TOT_WIDTH;
    public static final float ANNEXE_01_COMPTE_COL1_WIDTH;
    public static final float ANNEXE_01_COMPTE_COL2_3_TOT_WIDTH;
    public static final float ANNEXE_01_COMPTE_COL4_5_TOT_WIDTH;
    public static final float ANNEXE_01_COMPTE_COL6_7_8_TOT_WIDTH;
    public static final float ANNEXE_01_TITRE_COL1_WIDTH;
    public static final float ANNEXE_01_TITRE_COL2_3_TOT_WIDTH;
    public static final float ANNEXE_01_TITRE_COL4_5_TOT_WIDTH;
    public static final float ANNEXE_01_TITRE_COL6_7_8_9_TOT_WIDTH;
    public static final float ANNEXE_07_REN_GEN_COL1_2_TOTWIDTH;
    public static final float ANNEXE_05_DED_SPEC_COL1_WIDTH;
    public static final float ANNEXE_05_DED_SPEC_COL2_WIDTH;
    public static final float ANNEXE_05_FRAIS_MED_COL1_WIDTH;
    public static final float ANNEXE_05_FRAIS_MED_COL2_WIDTH;
    public static final float ANNEXE_05_FRAIS_MED_COL3_4_TOTWIDTH;
    public static final float ANNEXE_05_FRAIS_MED_COL5_WIDTH;
    public static final float ANNEXE_05_FRAIS_MED_COL6_WIDTH;
    public static final float ANNEXE_07_VAL_LOC_COL1_2_3_TOTWIDTH;
    public static final float ANNEXE_07_VAL_LOC_COL4_WIDTH;
    public static final float ANNEXE_07_VAL_LOC_COL5_6_7_TOT_WIDTH;
    public static final float ANNEXE_02_COL1_2_TOTWIDTH;
    public static final float ANNEXE_02_COL2_WIDTH;
    public static final float ANNEXE_02_COL3_WIDTH;
    public static final float ANNEXE_02_ASS_VIE_COL3_WIDTH;
    public static final float ANNEXE_02_ASS_VIE_COL4_WIDTH;
    public static final float RECAPITULATION_COL3_WIDTH;
    public static final float RECAPITULATION_DISCLAIMER_V_PADDING;
    public static final float RECAPITULATION_DISCLAIMER_H_PADDING;
    public static final float CALCUL_IMPOT_COL1_WIDTH;
    public static final float CALCUL_IMPOT_COL2_WIDTH;
    public static final float CALCUL_IMPOT_COL3_WIDTH;
    public static final float CALCUL_IMPOT_COL4_WIDTH;
    public static final float CALCUL_IMPOT_COL5_WIDTH;
    public static final float CALCUL_IMPOT_DISCLAIMER_VSPACE;

    /**
     * Line thicknesses given directly in points, without mm(), so 0.5f is half a point, about 0.18
     * mm.
     */
    public static final float LIGNE_1_WIDTH = 0.5f;
    public static final float LIGNE_2_WIDTH = 0.25f;
    public static final float LIGNE_3_WIDTH = 0.25f;

    public static final float LOGO_RIGHT_MARGIN;

    /**
     * Proportional part of the leading used by newDefaultParagraph and newDefaultCell, with no
     * fixed part: 8 pt text gets 1.2 x 8 = 9.6 pt line spacing.
     */
    public static final float DEFAULT_LEADING_MULTIPLIER = 1.2f;

    public static final float LIGNE_3_PADDING_DONNEE_RENSEIGNEE;

    /**
     * Tolerance in points used by approximatelyEquals.
     */
    private static final float EPSILON;

    static {
        // Runs first in the initializer, and calling any static method here (newDefaultChunk
        // included) loads the class, so chunks built here never hyphenate before the pattern
        // directory is set.
        Hyphenator.setHyphenDir(HYPHENATION_DIRPATH);

        // Must be assigned before getZTRectangle runs at the ZT step, since that method reads
        // PAGE_SIZE.
        PAGE_SIZE = PageSize.A4;

        PAGE_HEIGHT = PAGE_SIZE.getHeight();
        PAGE_WIDTH = PAGE_SIZE.getWidth();

        // Every length from here on goes through mm(), so values are written in millimetres and
        // stored in PDF points: 3 mm x 72 / 25.4 is about 8.5 pt.
        LIBELLE_TABLE_INDENT = mm(3.0f);

        LIBELLE_BOTTOM_PADDING = mm(1.5f);
        LIBELLE_ROW_HEIGHT = mm(5.0f);

        LIBELLE2_BOTTOM_PADDING = mm(1.5f);
        LIBELLE2_ROW_HEIGHT = mm(5.0f);

        DONNEE_RENSEIGNEE_ROW_HEIGHT = mm(5.0f);
        DONNEE_RENSEIGNEE_BOTTOM_PADDING = mm(1.5f);

        TITRE_1_BOTTOM_PADDING = mm(1.5f);
        TITRE_1_ROW_HEIGHT = mm(14.0f);

        TITRE_2_BOTTOM_PADDING = mm(1.5f);
        TITRE_2_ROW_HEIGHT = mm(8.0f);

        TITRE_3_ROW_HEIGHT_SMALL = mm(5.0f);
        TITRE_3_ROW_HEIGHT_MEDIUM = mm(8.0f);
        TITRE_3_ROW_HEIGHT_BIG = mm(12.0f);

        TITRE_4_ROW_HEIGHT = mm(8.0f);
        TITRE_4_BOTTOM_PADDING = mm(1.5f);

        LOGO_HEIGHT = mm(25.0f);

        // These margins must be assigned before the ZT step: getZTRectangle reads them, and a
        // blank static final read through its class name before assignment yields 0f, which would
        // put the zone flush with the page edges.
        DOC_LEFT_MARGIN = mm(17.0f);
        DOC_RIGHT_MARGIN = mm(17.0f);
        DOC_TOP_MARGIN = mm(45.0f);
        DOC_BOTTOM_MARGIN = mm(20.0f);

        // Worked through A4: left 17 mm is about 48.2 pt, bottom 20 mm is 56.7 pt, right is 595 -
        // 48.2 = 546.8 pt, top is 842 - 127.6 = 714.4 pt, and ZT_WIDTH is 498.6 pt (176 mm).
        ZT = getZTRectangle();
        ZT_TOP = ZT.getTop();
        ZT_BOTTOM = ZT.getBottom();
        ZT_LEFT = ZT.getLeft();
        ZT_RIGHT = ZT.getRight();
        ZT_WIDTH = ZT.getWidth();

        HEADER_MARGIN = mm(13.0f);
        FOOTER_MARGIN = mm(7.0f);
        FOOTER_TOP_FROM_BOTTOM = mm(15.0f);

        CHECKBOX_COL_WIDTH = mm(4.0f);

        BARCODE_1D_Y_TOP_OFFSET = mm(25.0f);
        BARCODE_1D_WIDTH = mm(43.0f);
        BARCODE_1D_HEIGHT = mm(9.0f);

        BARCODE_A_X_LEFT_OFFSET = mm(73.0f);
        BARCODE_B_X_RIGHT_OFFSET = mm(30.0f);
        // Font objects stored in fields are shared by every user, and iText fonts are mutable, so
        // changing the style or colour of one affects every later use; the getter methods below
        // avoid that.
        HEADER_DISCLAIMER_FONT = FontFactory.getFont("Helvetica-Bold", 10.0f);

        LOGO_LINE_1_FONT = FontFactory.getFont("Helvetica", 10.0f);
        LOGO_LINE_2_FONT = FontFactory.getFont("Helvetica-Bold", 10.0f);
        LOGO_LINE_3_4_FONT = FontFactory.getFont("Helvetica", 8.0f);
        FOOTER_FONT = FontFactory.getFont("Helvetica", 8.0f);
        BARCODE_2D_WIDTH = mm(114.0f);
        BARCODE_2D_X_OFFSET = mm(31.0f);
        BARCODE_2D_Y_OFFSET = mm(39.0f);
        BARCODE_2D_VERT_SPACE = mm(35.0f);

        BARCODE_2D_DISCLAIMER_FONT = FontFactory.getFont("Helvetica-Bold", 9.0f);
        BARCODE_2D_DISCLAIMER_V_PADDING = mm(3.5f);
        BARCODE_2D_DISCLAIMER_H_PADDING = mm(14.0f);
        BARCODE_2D_SUMMARY_TABLE_1_WIDTH = mm(72.0f);
        BARCODE_2D_SUMMARY_TABLE_2_WIDTH = mm(88.0f);
        // Places the second summary table after the first table's 72 mm width plus a 17 mm gap,
        // measured from the zone's left edge: 17 + 72 + 17 = 106 mm from the page edge, about
        // 300.5 pt.
        BARCODE_2D_SUMMARY_TABLE_X_OFFSET = ZT.getLeft() + mm(72.0f) + mm(17.0f);
        BARCODE_2D_SUMMARY_SIG_BOX_WIDTH = mm(42.0f);
        BARCODE_2D_SUMMARY_SIG_BOX_HEIGHT = mm(14.0f);

        // What remains of table 2 after two signature-box widths: 88 - 2 x 42 = 4 mm, about 11.3
        // pt. Widening the boxes beyond 44 mm each would make this negative.
        BARCODE_2D_SUMMARY_TABLE_2_COL3_WIDTH = BARCODE_2D_SUMMARY_TABLE_2_WIDTH - 2*BARCODE_2D_SUMMARY_SIG_BOX_WIDTH;
        BARCODE_2D_SUMMARY_TABLE_2_ROW_1_2_TOTHEIGHT = mm(11.0f);
        BARCODE_2D_SUMMARY_TABLE_2_ROW_4_5_TOTHEIGHT = mm(22.0f);
        BARCODE_2D_SUMMARY_VALUE_ROW_HEIGHT = mm(6.0f);
        BARCODE_2D_SUMMARY_ANNEXES_LIST_HEIGHT = mm(29.0f);

        BARCODE_2D_SUMMARY_FONT = FontFactory.getFont("Helvetica", 8.0f);
        BARCODE_2D_SUMMARY_VALUE_FONT = FontFactory.getFont("Helvetica-Bold", 8.0f);
        BARCODE_2D_SUMMARY_COMMENT_FONT = FontFactory.getFont("Helvetica", 7.5f);
        BARCODE_2D_SUMMARY_ENGAGEMENT_FONT = FontFactory.getFont("Helvetica-Bold", 8.0f);
        BARCODE_2D_SUMMARY_BOTTOM_SPACE = mm(5.0f);

        DI_PAGE1_ADDRESS_TOP_OFFSET = mm(26.0f);
        DI_PAGE1_LEFT_COL_WIDTH = mm(94.0f);
        DI_PAGE1_INSTRUCTIONS_FONT = FontFactory.getFont("Helvetica-Oblique", 8.0f);
        DI_PAGE1_ADDRESS_FONT = FontFactory.getFont("Helvetica", 8.0f);

        DI_PAGE1_ADDRESS_LEFT_OFFSET = mm(6.0f);
        DI_PAGE1_ADDRESS_HEIGHT = mm(25.0f);
        // Starts from the zone top and steps down past the address block and a 17 mm gap, then
        // adds back one title-1 row: 842 pt - (45 + 26 + 25 + 17 - 14) mm = 842 - 99 mm, about
        // 561.4 pt. This reads TITRE_1_ROW_HEIGHT, which must already be set, and moves with
        // DOC_TOP_MARGIN through ZT_TOP.
        DI_PAGE1_INFO_TABLE_YLINE = ZT.getTop() - DI_PAGE1_ADDRESS_TOP_OFFSET - DI_PAGE1_ADDRESS_HEIGHT - mm(17.0f)
            + PDFConstants.TITRE_1_ROW_HEIGHT;
        DI_PAGE1_INFO_TABLE_COL1_WIDTH = mm(6.0f);

        DI_PAGE1_INFO_TABLE_COL3_WIDTH = mm(6.0f);
        // Derived so the three info-table columns exactly fill the left column: 94 - 6 - 6 = 82
        // mm.
        DI_PAGE1_INFO_TABLE_COL2_WIDTH =
            DI_PAGE1_LEFT_COL_WIDTH - DI_PAGE1_INFO_TABLE_COL1_WIDTH - DI_PAGE1_INFO_TABLE_COL3_WIDTH;

        DI_PAGE1_ENFANTS_COL1_WIDTH = mm(28.0f);
        DI_PAGE1_ENFANTS_COL2_WIDTH = mm(25.0f);
        DI_PAGE1_ENFANTS_COL3_WIDTH = mm(31.0f);
        DI_PAGE1_ENFANTS_COL4_WIDTH = mm(22.0f);
        DI_PAGE1_ENFANTS_COL5_WIDTH = mm(25.0f);
        DI_PAGE1_PACS_COL1_WIDTH = mm(28.0f);
        DI_PAGE1_PACS_COL2_WIDTH = mm(20.0f);
        DI_PAGE1_PACS_COL3_WIDTH = mm(22.0f);
        DI_PAGE1_PACS_COL4_WIDTH = mm(16.0f);
        DI_PAGE1_PACS_COL5_WIDTH = mm(18.0f);
        DI_PAGE1_PACS_COL6_WIDTH = mm(32.0f);
        DI_PAGE2_COL_3_WIDTH = mm(22.0f);
        DI_PAGE2_COL_4_WIDTH = mm(22.0f);
        DI_PAGE_2_PARTICIPATION_CJ_FONT = FontFactory.getFont("Helvetica", 8.0f);

        // DI
        DI_PAGE_4_NUMBER_TAB = mm(3.0f);

        DI_PAGE_4_TBL_1_COL_1_WIDTH = mm(30.0f);
        DI_PAGE_4_TBL_1_COL_2_WIDTH = mm(30.0f);
        DI_PAGE_4_TBL_1_COL_3_WIDTH = mm(30.0f);
        DI_PAGE_4_TBL_1_COL_4_WIDTH = mm(43.0f);
        DI_PAGE_4_TBL_1_COL_5_6_WIDTH = mm(43.0f);

        DI_PAGE_4_TBL_6_TO_9_COL_1_2_TOT_WIDTH = mm(71.0f);
        DI_PAGE_4_TBL_6_TO_9_COL_3_WIDTH = mm(27.0f);

        ANNEXE_03_COL_1_2_TOT_WIDTH = mm(44.0f);
        ANNEXE_03_COL_3_WIDTH = mm(10.0f);
        ANNEXE_03_COL_4_WIDTH = mm(10.0f);
        ANNEXE_03_COL_5_6_TOT_WIDTH = mm(19.0f);
        ANNEXE_03_COL_7_WIDTH = mm(21.0f);
        ANNEXE_03_COL_8_9_TOT_WIDTH = mm(14.0f);

        ANNEXE_04_COL1_WIDTH = mm(11.0f);
        ANNEXE_04_COL2_WIDTH = mm(11.0f);
        ANNEXE_04_COL3_WIDTH = mm(13.0f);
        ANNEXE_04_COL4_WIDTH = mm(35.0f);
        ANNEXE_04_COL5_WIDTH = mm(37.0f);
        ANNEXE_04_COL6_WIDTH = mm(8.0f);

        ANNEXE_01_COL1_2_TOT_WIDTH = mm(153.0f);
        ANNEXE_01_COMPTE_COL1_WIDTH = mm(37.0f);
        ANNEXE_01_COMPTE_COL2_3_TOT_WIDTH = mm(21.0f);
        ANNEXE_01_COMPTE_COL4_5_TOT_WIDTH = mm(23.0f);
        ANNEXE_01_COMPTE_COL6_7_8_TOT_WIDTH = mm(42.0f);
        ANNEXE_01_TITRE_COL1_WIDTH = mm(44.0f);
        ANNEXE_01_TITRE_COL2_3_TOT_WIDTH = mm(10.0f);
        ANNEXE_01_TITRE_COL4_5_TOT_WIDTH = mm(17.0f);
        ANNEXE_01_TITRE_COL6_7_8_9_TOT_WIDTH = mm(78.0f);

        ANNEXE_07_REN_GEN_COL1_2_TOTWIDTH = mm(77.0f);
        ANNEXE_05_DED_SPEC_COL1_WIDTH = mm(65.0f);
        // 44 + 21 + 23 = 88 mm, the same as the medical-expense columns 3-4, 5 and 6 combined, so
        // these rows line up with that table.
        ANNEXE_05_DED_SPEC_COL2_WIDTH = mm(44.0f) + mm(21.0f) + mm(23.0f);
        ANNEXE_05_FRAIS_MED_COL1_WIDTH = mm(48.0f);
        ANNEXE_05_FRAIS_MED_COL2_WIDTH = mm(18.0f);
        ANNEXE_05_FRAIS_MED_COL3_4_TOTWIDTH = mm(44.0f);
        ANNEXE_05_FRAIS_MED_COL5_WIDTH = mm(21.0f);
        ANNEXE_05_FRAIS_MED_COL6_WIDTH = mm(23.0f);
        // 77 + 37 = 114 mm, where 77 mm matches ANNEXE_07_REN_GEN_COL1_2_TOTWIDTH.
        ANNEXE_07_VAL_LOC_COL1_2_3_TOTWIDTH = mm(77.0f) + mm(37.0f);
        ANNEXE_07_VAL_LOC_COL4_WIDTH = mm(3.0f);
        ANNEXE_07_VAL_LOC_COL5_6_7_TOT_WIDTH = mm(25.0f);
        ANNEXE_02_COL1_2_TOTWIDTH = mm(88.0f);
        // Derived from a 126 mm span: 126 - 88 = 38 mm, so changing ANNEXE_02_COL1_2_TOTWIDTH
        // shrinks or grows this column in step.
        ANNEXE_02_COL2_WIDTH = mm(126.0f) - ANNEXE_02_COL1_2_TOTWIDTH;
        ANNEXE_02_COL3_WIDTH = mm(19.0f);
        ANNEXE_02_ASS_VIE_COL3_WIDTH = mm(21.0f);
        // Uses literal millimetres instead of the fields: 126 - 88 - 21 + 19 = 36 mm. It will not
        // follow changes to ANNEXE_02_COL1_2_TOTWIDTH or the column-3 widths.
        ANNEXE_02_ASS_VIE_COL4_WIDTH = mm(126.0f) - mm(88.0f) - mm(21.0f) + mm(19.0f);

        RECAPITULATION_COL3_WIDTH = mm(22.0f);
        RECAPITULATION_DISCLAIMER_V_PADDING = mm(3.5f);
        RECAPITULATION_DISCLAIMER_H_PADDING = mm(4.0f);
        CALCUL_IMPOT_COL1_WIDTH = mm(100.0f);
        CALCUL_IMPOT_COL2_WIDTH = mm(22.0f);
        CALCUL_IMPOT_COL3_WIDTH = mm(22.0f);
        CALCUL_IMPOT_COL4_WIDTH = mm(22.0f);
        CALCUL_IMPOT_COL5_WIDTH = mm(22.0f);
        CALCUL_IMPOT_DISCLAIMER_VSPACE = mm(10.0f);

        LOGO_RIGHT_MARGIN = mm(2.0f);
        LIGNE_3_PADDING_DONNEE_RENSEIGNEE = mm(2.5f);

        // 0.01 mm is about 0.028 pt, far below any visible difference.
        EPSILON = mm(0.01f);
    }

    /**
     * Prevents instances; everything is reached statically.
     */
    private PDFConstants() {
    }

    /**
     * Unlike the Font fields, these getters call FontFactory on every use, so each caller gets its
     * own Font object and may adjust it without touching others.
     */
    public static Font getLibelle1Font() {
        return FontFactory.getFont("Helvetica", 8.0f);
    }

    public static Font getLibelle2Font() {
        return FontFactory.getFont("Helvetica-Bold", 8.0f);
    }

    public static Font getDonneeRenseigneeFont() {
        return FontFactory.getFont("Helvetica-Bold", 8.0f);
    }

    public static Font getFontTitre1() {
        return FontFactory.getFont("Helvetica-Bold", 10.0f);
    }

    public static Font getAddFontTitre1() {
        return FontFactory.getFont("Helvetica", 8.0f);
    }

    public static Font getFontTitre2() {
        return FontFactory.getFont("Helvetica-Bold", 9.0f);
    }

    public static Font getAddFontTitre2() {
        return FontFactory.getFont("Helvetica", 9.0f);
    }

    public static Font getFontTitre3() {
        return FontFactory.getFont("Helvetica", 8.0f);
    }

    public static Font getFontTitre4() {
        return FontFactory.getFont("Helvetica-Bold", 8.0f);
    }

    public static Font getAddFontTitre4() {
        return FontFactory.getFont("Helvetica", 8.0f);
    }

    /**
     * Millimetre-to-point conversion at 72 points per 25.4 mm; e.g. mm(25.4f) returns 72.
     */
    private static float mm(float mm){
        return Utilities.millimetersToPoints(mm);
    }

    /**
     * Builds a new rectangle on each call, with the lower-left corner at the right and bottom
     * margins and the upper-right corner at page width minus right margin and page height minus
     * top margin. Both horizontal insets use DOC_RIGHT_MARGIN; with both margins at 17 mm the zone
     * is centred. Calling it before the margins are set gives a zone with zero insets.
     */
    public static Rectangle getZTRectangle() {
        return new Rectangle(
            PDFConstants.DOC_RIGHT_MARGIN,
            PDFConstants.DOC_BOTTOM_MARGIN,
            PAGE_SIZE.getWidth() - PDFConstants.DOC_RIGHT_MARGIN,
            PAGE_SIZE.getHeight() - PDFConstants.DOC_TOP_MARGIN);
    }

    /**
     * The leading is set as zero fixed plus 1.2 times the font size, so line spacing scales with
     * whatever font the added chunks carry.
     */
    public static Paragraph newDefaultParagraph() {
        Paragraph p = new Paragraph();
        p.setLeading(0.0f, DEFAULT_LEADING_MULTIPLIER);
        return p;
    }

    /**
     * With zero padding and no border, the cell's content width equals the column width given by
     * the tables above. Including descenders in the height keeps the bottom line of glyphs such as
     * g or p from being clipped.
     */
    public static PdfPCell newDefaultCell() {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0.0f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setUseDescender(true);
        cell.setLeading(0.0f, DEFAULT_LEADING_MULTIPLIER);
        cell.setUseVariableBorders(false);
        return cell;
    }

    /**
     * Strict comparison: a difference of exactly EPSILON, or any NaN argument, returns false.
     * Example: 100.00 vs 100.02 pt is equal, 100.00 vs 100.05 pt is not.
     */
    public static boolean approximatelyEquals(float expected, float actual) {
        return Math.abs(expected - actual) < EPSILON;
    }

    /**
     * Refuses a null font with an explicit message before building the chunk, since every factory
     * here depends on a concrete font.
     */
    public static Chunk newDefaultChunk(String content, Font font) {
        if(font == null){
            throw new NullPointerException("Font cannot be null");
        }
        Chunk c = new Chunk(content, font);
        // French patterns with no country variant, keeping at least 2 characters before and after
        // any break; each chunk gets its own hyphenation object.
        c.setHyphenation(
            new HyphenationAuto("fr", null, 2, 2));
        return c;
    }

    /**
     * The key and the varargs are passed to Messages.translate, and the translated text is then
     * styled as label-1 text.
     */
    public static Chunk newLibelle1(String key, Object... args) {
        return newLibelle1Text(Messages.translate(key, args));
    }

    /**
     * Regular 8 pt label text with the default French hyphenation.
     */
    public static Chunk newLibelle1Text(String text) {
        return newDefaultChunk(text, getLibelle1Font());
    }

    /**
     * Entered values use bold 8 pt from getDonneeRenseigneeFont, with the same hyphenation as
     * labels.
     */
    public static Chunk newDonneeRenseignee(String text) {
        return newDefaultChunk(text, getDonneeRenseigneeFont());
    }
}
