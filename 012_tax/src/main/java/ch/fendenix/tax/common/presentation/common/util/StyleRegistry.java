/*
 * Builds space-separated style class strings for wizard items such as inputs, combos, radio
 * groups, labels, buttons, links, table cells and navigation entries. Each enum constant holds one
 * class string, resolved once while the enum is initialized. The string is read from the
 * application configuration under a prefixed key and falls back to a built-in default. The static
 * helpers read width, integer state, alignment, style class or URI from WizardDisplayInfoDTO
 * objects and concatenate the matching constants' values, reusing getStateStyle, getWidthStyle and
 * getAlignmentStyle. Values are fixed at initialization, so the configuration must be ready before
 * any constant is first used, and later changes to it are not seen.
 */
package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.integration.conf.AbstractOnlineApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

public enum StyleRegistry {
    /**
     * Item type constants use the one-argument constructor, so the key is also the default. For
     * example, ITEM_TYPE_INPUT yields "typeInput" unless "dvbtax.styles.typeInput" is configured.
     */
    ITEM_TYPE_OUTPUT("typeOutput"), ITEM_TYPE_INPUT("typeInput"), ITEM_TYPE_COMBO("typeCombo"), ITEM_TYPE_RADIO(
            "typeRadio"), ITEM_TYPE_CHECKBOX("typeCheck"), ITEM_TYPE_LABEL("typeLabel"),

    /**
     * ITEM_TYPE_TEXTAREA is looked up under "dvbtax.styles.typeTextarea", but without
     * configuration it yields two classes, "typeTextarea heightTextarea". That is why
     * getTextareaStyle gets the height class without appending it itself.
     */
    ITEM_TYPE_BUTTON("typeButton"), ITEM_TYPE_TEXTAREA("typeTextarea", "typeTextarea heightTextarea"),
    ITEM_TYPE_LINK("typeLink"), ITEM_TYPE_INPUT_DATE("inputDate"),
    ITEM_TYPE_INPUT_DAYMONTH("inputDayMonth", "inputDayMonth inputDayMonth"),

    /**
     * State classes, chosen from the integer item state by getStateStyle and by the width-bucketed
     * input helpers.
     */
    ITEM_STATE_ENABLED("stateEnabled"), ITEM_STATE_WARNING("stateWarning"), ITEM_STATE_ERROR("stateError"),
    ITEM_STATE_TRANSPARENT("stateTransparent"), ITEM_STATE_READONLY("stateReadonly"),
    ITEM_STATE_DISABLED("stateDisabled"),

    /**
     * Width classes, chosen by getWidthStyle and also appended directly by getTextStyle and
     * getNonTextInputStyle after their size-specific class.
     */
    ITEM_WIDTH_UNDEFINED("widthUndefined"), ITEM_WIDTH_ALL("widthAll"), ITEM_WIDTH_NORMAL("widthNormal"),
    ITEM_WIDTH_MEDIUM("widthMedium"), ITEM_WIDTH_SMALL("widthSmall"), ITEM_WIDTH_TINY("widthTiny"),

    ALIGNMENT_RIGHT("alignRight"), ALIGNMENT_LEFT("alignLeft"), ALIGNMENT_CENTER("alignCenter"),

    ITEM_HEIGHT_TEXTAREA("heightTextarea"),

    /**
     * Text input classes form a matrix of four sizes by four states; getTextStyle picks one cell
     * of it from the width bucket and the state.
     */
    INPUT_TEXT_ENABLED("inputText"), INPUT_TEXT_DISABLED("inputDisabled"), INPUT_TEXT_ERROR("inputError"),
    INPUT_TEXT_WARNING("inputWarning"), INPUT_TEXT_MEDIUM_ENABLED("inputTextMedium"),
    INPUT_TEXT_MEDIUM_DISABLED("inputDisabledMedium"), INPUT_TEXT_MEDIUM_ERROR("inputErrorMedium"),
    INPUT_TEXT_MEDIUM_WARNING("inputWarningMedium"), INPUT_TEXT_SMALL_ENABLED("inputTextSmall"),
    INPUT_TEXT_SMALL_DISABLED("inputDisabledSmall"), INPUT_TEXT_SMALL_ERROR("inputErrorSmall"),
    INPUT_TEXT_SMALL_WARNING("inputWarningSmall"), INPUT_TEXT_TINY_ENABLED("inputTextTiny"),
    INPUT_TEXT_TINY_DISABLED("inputDisabledTiny"), INPUT_TEXT_TINY_ERROR("inputErrorTiny"),
    INPUT_TEXT_TINY_WARNING("inputWarningTiny"),

    /**
     * The same four-by-four matrix for combo-like inputs, used by getNonTextInputStyle and,
     * through it, by radio groups.
     */
    INPUT_COMBO_ENABLED("inputComboText"), INPUT_COMBO_DISABLED("inputComboDisabled"),
    INPUT_COMBO_ERROR("inputComboError"), INPUT_COMBO_WARNING("inputComboWarning"),
    INPUT_COMBO_MEDIUM_ENABLED("inputComboTextMedium"), INPUT_COMBO_MEDIUM_DISABLED("inputComboDisabledMedium"),
    INPUT_COMBO_MEDIUM_ERROR("inputComboErrorMedium"), INPUT_COMBO_MEDIUM_WARNING("inputComboWarningMedium"),
    INPUT_COMBO_SMALL_ENABLED("inputComboTextSmall"), INPUT_COMBO_SMALL_DISABLED("inputComboDisabledSmall"),
    INPUT_COMBO_SMALL_ERROR("inputComboErrorSmall"), INPUT_COMBO_SMALL_WARNING("inputComboWarningSmall"),
    INPUT_COMBO_TINY_ENABLED("inputComboTextTiny"), INPUT_COMBO_TINY_DISABLED("inputComboDisabledTiny"),
    INPUT_COMBO_TINY_ERROR("inputComboErrorTiny"), INPUT_COMBO_TINY_WARNING("inputComboWarningTiny"),

    OUTPUT_TEXT("tdEnabled"), OUTPUT_TEXT_DISABLED("tdOutputTransparent"), OUTPUT_TEXT_READONLY("tdOutputReadonly"),
    OUTPUT_TITEL("tdTitel"), OUTPUT_TITLE_DISABLED("tdTitelDisabled"), COMMAND_LINK("link_enabled"),

    BUTTON("button"), BUTTON_DISABLED(
            "buttonDisabled"), BUTTON_NEW_TABLE_ENTRY("buttonNewTableEntry"), BUTTON_ADD_ROW("addTableRow"), BUTTON_STATUS_FILTER("statusFilter"),

    /**
     * Table classes; the TABLE_COLUMN_50 to TABLE_COLUMN_200 set and TABLE_COLUMN_UNDEFINED are
     * chosen by getColDefStyle, the scroller and status/icon column classes by the header helpers
     * below.
     */
    TMO_TABLE("divTmoTable"), TABLE_FILTER_INPUT("tableFilterInput"), TABLE_RADIOBUTTONS("tableRadiobuttons"), TABLE_SECTIONITEM(
            "tableTmoSection"), TABLE_SECTIONITEM_SORTICON("tableTmoSectionSortIcon"), TABLE_TABLEITEM(
                    "tableTmoTable"), TABLE_BELEGE("tableTmoBeleg"), TABLE_READONLY(
                            "tableTmoReadOnly"), TABLE_NAVIGATION("tableTmoNavigation"), TABLE_WIZARDPRINT(
                                    "tableTmoPrint"), TABLE_HEADER_ICON("cellHeaderTableShorthelp"), TABLE_HEADER_ICON_TRANSPARENT(
                                            "cellHeaderTableShorthelpTransparent"), TABLE_HEADER(
                                                    "cellHeaderTable"), TABLE_HEADER_TRANSPARENT(
                                                            "cellHeaderTableTransparent"), TABLE_HEADER_BELEGE(
                                                                    "cellHeaderBelege"), TABLE_COLUMN_50(
                                                                            "column_50"), TABLE_COLUMN_100(
                                                                                    "column_100"), TABLE_COLUMN_150(
                                                                                            "column_150"), TABLE_COLUMN_200(
                                                                                                    "column_200"), TABLE_COLUMN_ICON(
                                                                                                            "column_icon"), TABLE_COLUMN_ICON_TRANSPARENT(
                                                                                                                    "column_icon_transparent"), TABLE_COLUMN_STATE(
                                                                                                                            "column_status"), TABLE_COLUMN_STATE_TRANSPARENT(
                                                                                                                                    "column_status_transparent"), TABLE_COLUMN_STATE_DISABLED(
                                                                                                                                            "column_status_disabled"), TABLE_COLUMN_UNDEFINED(
                                                                                                                                                    "column_undefined"), TABLE_COLUMN_SPACER(
                                                                                                                                                            "column_spacer"), TABLE_COLUMN_INVISIBLE(
                                                                                                                                                                    "column_invisible"), TABLE_SCROLLER_ENABLED(
                                                                                                                                                                            "table_scroller_enabled"), TABLE_SCROLLER_TRANSPARENT(
                                                                                                                                                                                    "table_scroller_transparent"), TABLE_COLUMN_NAV_PFEIL(
                                                                                                                                                                                            "column_nav_pfeil"), TABLE_COLUMN_NAV_STATE(
                                                                                                                                                                                                    "column_nav_state"), TABLE_COLUMN_NAV_TEXT(
                                                                                                                                                                                                            "column_nav_text"), TABLE_COLUMN_NAV_SPACER(
                                                                                                                                                                                                                    "column_nav_spacer"),

    NAVIGATION_SPAVER("navigation_spacer"), NAVIGATION_FUNCTION_MENU("navfunction_menu"), NAVIGATION_FUNCTION(
            "navigation_function"), NAVIGATION_FUNCTION_ACTIVE("navfunction_active"), NAVIGATION_FUNCTION_OPEN(
                    "navfunction_open"), NAVIGATION_FUNCTION_DISABLED(
                            "navfunction_disabled"), NAVIGATION_FUNCTION_ENABLED("navfunction_enabled"),

    /**
     * Table cell classes returned by getTableContentStyle, getRowContentStyle, getTableHeaderStyle
     * and getTextNormalStyle.
     */
    TABLE_ROW_SPACER("row_spacer"), TABLE_ROW_STATE_DISABLED("rowDisabled"), TABLE_NO_ENTRY_LBL("table_no_entry_lbl"), TABLE_CELL_HEADER_SHORTHELP(
            "cellHeaderMinHeight"), TABLE_CELL_HEADER_SHORTHELP_TRANSPARENT(
                    "cellHeaderMinHeightTransparent"), TABLE_CELL_SHORTHELP("cellMinHeight"), TABLE_CELL_ENABLED(
                            "cellEnabled"), TABLE_CELL_DISABLED("cellDisabled"), TABLE_CELL_TRANSPARENT(
                                    "cellTransparent"), TABLE_CELL_READONLY("cellReadonly"), TABLE_CELL_HEADER(
                                            "cellHeaderEnabled"), TABLE_CELL_HEADER_TRANSPARENT(
                                                    "cellHeaderTransparent"), TABLE_CELL_ERROR(
                                                            "cellError"), TABLE_CELL_WARNING(
                                                                    "cellWarning"), TABLE_CELL_SPACER("cellSpacer"), TABLE_CELL_EDIT(
                                                                            "cellEdit"), TABLE_CELL_DELETE(
                                                                                    "cellDelete"), TABLE_CELL_STATUS(
                                                                                            "cellStatus"), TABLE_CELL_PRINT_ROW(
                                                                                                    "cellPrintRow"),

    /**
     * Navigation classes for level, state and text; the helpers split level 1 from level 2 on the
     * test level > 1.
     */
    NAVIGATION_PFEIL_LEVEL_1("navigation_pfeil_level1"), NAVIGATION_PFEIL_LEVEL_2("navigation_pfeil_level2"), NAVIGATION_STATE(
            "navigation_state"), NAVIGATION_STATE_LEVEL_1("navigation_state_level1"), NAVIGATION_STATE_LEVEL_2(
                    "navigation_state_level2"), NAVIGATION_STATE_ICON(
                            "navigation_state_icon"), NAVIGATION_TEXT_LEVEL_1(
                                    "navigation_text_level1"), NAVIGATION_TEXT_LEVEL_2(
                                            "navigation_text_level2"), NAVIGATION_TEXT_ACTIVE(
                                                    "navigation_text_active"), NAVIGATION_TEXT_DISABLED(
                                                            "navigation_text_disabled"), NAVIGATION_TEXT_ENABLED(
                                                                    "navigation_text_enabled"), NAVIGATION_TEXT_SELECTED(
                                                                            "navigation_text_selected"), NAVIGATION_ITEM_ACTIVE(
                                                                                    "navitem_active"), NAVIGATION_ITEM_OPEN(
                                                                                            "navitem_open"), NAVIGATION_ITEM_DISABLED(
                                                                                                    "navitem_disabled"), NAVIGATION_ITEM_ENABLED(
                                                                                                            "navitem_enabled"),

    SPACER_LEFT("spacer_left"), SPACER_TOP_LEFT("spacer_top_left"), TEXT_NORMAL("tdNormal"), TEXT_NORMAL_DISABLED(
            "tdNormalDisabled"), LABEL_DEFAULT_ALIGNMENT(
                    "label_alignment"), LABEL_HELP_TEXT("label_help_text"), LABEL_ENABLED(
                            "label_enabled"), LABEL_ERROR("label_error"), LABEL_WARNING("label_warning"), LABEL_DISABLED(
                                    "label_disabled"),

    /**
     * OPEN_HELP is appended by several helpers whenever their help flag is set.
     */
    OPEN_HELP("helpLink"), SHORTHELP_LINK("shortHelpLink"), BREADCRUMB_ENABLED("breadcrumb_enabled"), BREADCRUMB_DISABLED(
            "breadcrumb_disabled"), BREADCRUMB_CURRENT("current"), BREADCRUMB_DELIMITER("delimiter"), HIDDEN(
                    "hidden"), READONLY("readOnly"),

    /**
     * File-type link classes; getLinkStyle appends exactly one of these per link, based on the
     * URI.
     */
    LINK_STYLE_EXTERNAL("external"), LINK_STYLE_PDF("pdf"), LINK_STYLE_XLS("xls"), LINK_STYLE_DOC("doc"), LINK_STYLE_TXT(
            "txt"), LINK_STYLE_TAX("tax"), LINK_STYLE_OTHER("other");

    /**
     * The prefix is a compile-time constant, which is why the enum constructor may read it. Java
     * forbids enum constructors from reading non-constant static fields, because those are not yet
     * initialized while the constants are being built.
     */
    private static final String CONF_PREFIX = "dvbtax.styles.";
    /**
     * The resolved class string, set once per constant in the constructor and shared by every
     * caller afterwards.
     */
    private final String value;

    /**
     * Delegates with the key as its own default, so an unconfigured constant's value equals the
     * string passed in.
     */
    StyleRegistry(String key) {
        this(key, key);
    }

    /**
     * Runs once per constant during enum initialization. ApplicationConfig.getInstance() must
     * already return an AbstractOnlineApplicationConfig then, or the cast throws and the enum
     * class fails to initialize. The assert is only checked when assertions are enabled.
     */
    StyleRegistry(String key, String defaultValue) {
        assert (key != null && defaultValue != null);
        AbstractOnlineApplicationConfig appConfig = (AbstractOnlineApplicationConfig) ApplicationConfig.getInstance();
        String confKey, value = null;
        confKey = CONF_PREFIX + key;
        // An absent key leaves value null and leads to the default below. A present key whose
        // getString result is null also falls through to the default, so the field is never null.
        if (appConfig.containsKey(confKey)) {
            value = appConfig.getString(confKey);
        }
        if (value == null) {
            value = defaultValue;
        }
        this.value = value;
    }

    public String getValue() {
        return value;
    }


    /**
     * Builds the text input classes in this order: a size-and-state pair chosen by width, the
     * width class, the optional help class, the item's style class, an alignment class and the
     * renderer's class. The input type class is put in front at the end. With default values,
     * width 100, state 2, help on, no style class or align and an empty renderer class, the result
     * is "typeInput inputWarningSmall stateWarning widthSmall helpLink".
     */
    public static String getTextStyle(WizardDisplayInfoDTO.ItemItemDTO itemItem, int state, boolean hasHelp) {
        /*
         * cave items with width specification are partly rendered different from items
         * that use the default width!
         */
        int width = itemItem.getWidth();
        String inputStyle;
        // Width buckets are: up to 75 tiny (this includes 0 and negatives), 76 to 125 small, 126
        // to 175 medium, and anything above 175 normal. The lower bounds in the else-if tests are
        // already implied by the earlier branches.
        if (width <= 75) {
            /* expected width: 50 */
            inputStyle = INPUT_TEXT_TINY_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            // The enabled pair is the default. Only states 4, 2 and 12 replace it, so any other
            // state, 11 included, renders with the enabled classes here.
            if (state == 4) {
                inputStyle = INPUT_TEXT_TINY_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_TEXT_TINY_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_TEXT_TINY_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            // The width class is appended after the state choice, so it is present whichever state
            // branch ran.
            inputStyle += ' ' + ITEM_WIDTH_TINY.getValue();
        } else if (width > 75 && width <= 125) {
            /* expected width: 100 */
            inputStyle = INPUT_TEXT_SMALL_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            if (state == 4) {
                inputStyle = INPUT_TEXT_SMALL_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_TEXT_SMALL_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_TEXT_SMALL_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            inputStyle += ' ' + ITEM_WIDTH_SMALL.getValue();
        } else if (width > 125 && width <= 175) {
            /* expected width: 150 */
            inputStyle = INPUT_TEXT_MEDIUM_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            if (state == 4) {
                inputStyle = INPUT_TEXT_MEDIUM_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_TEXT_MEDIUM_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_TEXT_MEDIUM_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            inputStyle += ' ' + ITEM_WIDTH_MEDIUM.getValue();
        } else {
            /* expected width: 200 */
            inputStyle = INPUT_TEXT_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            if (state == 4) {
                inputStyle = INPUT_TEXT_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_TEXT_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_TEXT_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            inputStyle += ' ' + ITEM_WIDTH_NORMAL.getValue();
        }
        if (hasHelp) {
            inputStyle += ' ' + OPEN_HELP.getValue();
        }
        // Only null is tested, so an empty style class still adds a lone separator.
        if (itemItem.getStyleClass() != null) {
            inputStyle += ' ' + itemItem.getStyleClass();
        }
        // An align other than exactly "right", "left" or "center" maps to an empty string, leaving
        // a trailing space.
        if (itemItem.getAlign() != null) {
            inputStyle += ' ' + getAlignmentStyle(itemItem.getAlign());
        }
        /*
         * special style mapped to type
         */
        String converterStyle = itemItem.getRendererAndInputValidator().getStyleClass().trim();
        if (!converterStyle.isEmpty()) {
            inputStyle = inputStyle + ' ' + converterStyle;
        }
        // Prefixing last puts the type class first in every branch.
        return ITEM_TYPE_INPUT.getValue() + ' ' + inputStyle;
    }

    /**
     * Uses the same width buckets and state handling as getTextStyle, but with the combo classes
     * and a leading type class supplied by the caller. It takes plain width and state, so it adds
     * no alignment, item style class or renderer class. With default values, state 12, width 160,
     * type "typeCombo" and no help, the result is "typeCombo inputComboDisabledMedium
     * stateDisabled widthMedium".
     */
    public static String getNonTextInputStyle(int state, int width, String type, boolean hasHelp) {
        /*
         * cave items with width specification are partly rendered different from items
         * that use the default width!
         */
        String inputStyle;
        if (width <= 75) {
            /* expected width: 50 */
            inputStyle = INPUT_COMBO_TINY_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            // As with text inputs, only states 4, 2 and 12 override the enabled pair; state 11
            // stays enabled.
            if (state == 4) {
                inputStyle = INPUT_COMBO_TINY_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_COMBO_TINY_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_COMBO_TINY_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            inputStyle += ' ' + ITEM_WIDTH_TINY.getValue();
        } else if (width > 75 && width <= 125) {
            /* expected width: 100 */
            inputStyle = INPUT_COMBO_SMALL_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            if (state == 4) {
                inputStyle = INPUT_COMBO_SMALL_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_COMBO_SMALL_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_COMBO_SMALL_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            inputStyle += ' ' + ITEM_WIDTH_SMALL.getValue();
        } else if (width > 125 && width <= 175) {
            /* expected width: 150 */
            inputStyle = INPUT_COMBO_MEDIUM_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            if (state == 4) {
                inputStyle = INPUT_COMBO_MEDIUM_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_COMBO_MEDIUM_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_COMBO_MEDIUM_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            inputStyle += ' ' + ITEM_WIDTH_MEDIUM.getValue();
        } else {
            /* expected width: 200 */
            inputStyle = INPUT_COMBO_ENABLED.getValue() + ' ' + ITEM_STATE_ENABLED.getValue();
            if (state == 4) {
                inputStyle = INPUT_COMBO_ERROR.getValue() + ' ' + ITEM_STATE_ERROR.getValue();
            } else if (state == 2) {
                inputStyle = INPUT_COMBO_WARNING.getValue() + ' ' + ITEM_STATE_WARNING.getValue();
            } else if (state == 12) {
                inputStyle = INPUT_COMBO_DISABLED.getValue() + ' ' + ITEM_STATE_DISABLED.getValue();
            }
            inputStyle += ' ' + ITEM_WIDTH_NORMAL.getValue();
        }
        // The help class goes after the width class and before the caller's type is prefixed.
        if (hasHelp) {
            inputStyle += ' ' + OPEN_HELP.getValue();
        }

        /* combobox/select box styles are rendered like input fields */
        return type + ' ' + inputStyle;
    }

    /**
     * Starts with the button type and state classes, then adds width, style and style class, each
     * only when non-null and in that order. getWidth's value is unboxed for getWidthStyle, so a
     * width of 0 gives "widthUndefined" and 300 gives "widthAll".
     */
    public static String getButtonStyle(WizardDisplayInfoDTO.ButtonDTO buttonItem) {
        String buttonStyle = ITEM_TYPE_BUTTON.getValue() + ' ' + getStateStyle(buttonItem.getState());

        if (buttonItem.getWidth() != null) {
            buttonStyle += ' ' + getWidthStyle(buttonItem.getWidth());
        }

        // The style value is appended as a further token of the class string, not kept apart.
        if (buttonItem.getStyle() != null) {
            buttonStyle += ' ' + buttonItem.getStyle();
        }

        if (buttonItem.getStyleClass() != null) {
            buttonStyle += ' ' + buttonItem.getStyleClass();
        }
        return buttonStyle;
    }

    /**
     * Always appends type, state, width and an alignment token, in that order. A label without
     * align gets the default alignment class instead. With default values, state 4, width 0 and no
     * align, the result is "typeLabel stateError widthUndefined label_alignment".
     */
    public static String getLabelStyle(WizardDisplayInfoDTO.LabelItemDTO labelItem, int state) {
        StringBuffer labelStyle = new StringBuffer(ITEM_TYPE_LABEL.getValue());
        labelStyle.append(' ');
        labelStyle.append(getStateStyle(state));
        labelStyle.append(' ');
        labelStyle.append(getWidthStyle(labelItem.getWidth()));
        labelStyle.append(' ');
        // The separator is already written, so an unrecognized align value leaves the string
        // ending in a space.
        if (labelItem.getAlign() != null) {
            labelStyle.append(getAlignmentStyle(labelItem.getAlign()));
        } else {
            labelStyle.append(LABEL_DEFAULT_ALIGNMENT.getValue());
        }
        if (labelItem.getStyleClass() != null) {
            labelStyle.append(' ');
            labelStyle.append(labelItem.getStyleClass());
        }
        return labelStyle.toString();
    }

    /**
     * Adds no width or alignment class, since the textarea type value already carries the height
     * class by default. The state goes through getStateStyle, so unlike text inputs, state 11
     * gives the transparent class. With default values, state 11, no class and no help, the result
     * is "typeTextarea heightTextarea stateTransparent".
     */
    public static String getTextareaStyle(WizardDisplayInfoDTO.ItemItemDTO textarea, int state, boolean hasHelp) {
        /* the property textarea will provide all needed information indeed */
        StringBuffer textareaStyle = new StringBuffer(ITEM_TYPE_TEXTAREA.getValue());
        textareaStyle.append(' ');
        textareaStyle.append(getStateStyle(state));
        // Unlike getTextStyle, an empty style class is skipped here as well as a null one.
        if (textarea.getStyleClass() != null && textarea.getStyleClass().length() > 0) {
            textareaStyle.append(' ');
            textareaStyle.append(textarea.getStyleClass());
        }
        if (hasHelp) {
            textareaStyle.append(' ');
            textareaStyle.append(OPEN_HELP.getValue());
        }
        return textareaStyle.toString();
    }

    /**
     * Reads the state from the item itself rather than from a parameter. Order: type, state,
     * width, optional height class, alignment, help, style class.
     */
    public static String getOutputStyle(WizardDisplayInfoDTO.ItemItemDTO itemItem, boolean hasHelp) {
        /* the property output will provide all needed information indeed */
        StringBuffer outputStyle = new StringBuffer(ITEM_TYPE_OUTPUT.getValue());
        outputStyle.append(' ');
        outputStyle.append(getStateStyle(itemItem.getState()));
        outputStyle.append(' ');
        outputStyle.append(getWidthStyle(itemItem.getWidth()));
        // Type 4 adds the textarea height class right after the width class.
        if (itemItem.getType() == 4) { //is TEXTAREA
            outputStyle.append(' ');
            outputStyle.append(ITEM_HEIGHT_TEXTAREA.getValue());
        }

        if (itemItem.getAlign() != null) {
            outputStyle.append(' ');
            outputStyle.append(getAlignmentStyle(itemItem.getAlign()));
        }

        if (hasHelp) {
            outputStyle.append(' ');
            outputStyle.append(OPEN_HELP.getValue());
        }
        // A whitespace-only class is skipped; a non-blank one is appended untrimmed.
        if (itemItem.getStyleClass() != null && itemItem.getStyleClass().trim().length() > 0) {
            outputStyle.append(' ');
            outputStyle.append(itemItem.getStyleClass());
        }
        return outputStyle.toString();
    }

    /**
     * Delegates to getNonTextInputStyle with the radio type class, so radio groups take the combo
     * size and state classes. The item's non-empty style class is added afterwards.
     */
    public static String getRadioGroupStyle(WizardDisplayInfoDTO.ItemItemDTO itemItem, boolean hasHelp) {
        StringBuffer radioStyle = new StringBuffer();
        radioStyle.append(
                getNonTextInputStyle(itemItem.getState(), itemItem.getWidth(), ITEM_TYPE_RADIO.getValue(), hasHelp));
        if (itemItem.getStyleClass() != null && itemItem.getStyleClass().length() > 0) {
            radioStyle.append(' ');
            radioStyle.append(itemItem.getStyleClass());
        }
        return radioStyle.toString();
    }

    /**
     * Only state 11 switches to the transparent header class; every other state, 12 included,
     * gives the enabled one.
     */
    public static String getTableHeaderStyle(int state) {
        if (11 == state) {
            return TABLE_CELL_HEADER_TRANSPARENT.getValue();
        }

        return TABLE_CELL_HEADER.getValue();
    }

    /**
     * Same single-state rule as the plain header, for header cells with short help.
     */
    public static String getTableHeaderShorthelpStyle(int state) {
        if (11 == state) {
            return TABLE_CELL_HEADER_SHORTHELP_TRANSPARENT.getValue();
        }

        return TABLE_CELL_HEADER_SHORTHELP.getValue();
    }

    /**
     * Same state 11 rule, for ordinary content cells.
     */
    public static String getTableContentStyle(int state) {
        if (11 == state) {
            return TABLE_CELL_TRANSPARENT.getValue();
        } else {
            return TABLE_CELL_ENABLED.getValue();
        }
    }

    /**
     * Same state 11 rule, returning the table scroller classes instead of cell classes.
     */
    public static String getTableSpacerStyle(int state) {
        if (11 == state) {
            return TABLE_SCROLLER_TRANSPARENT.getValue();
        } else {
            return TABLE_SCROLLER_ENABLED.getValue();
        }
    }

    /**
     * State 12 is tested first and returns the table cell disabled class. State 11 returns the
     * disabled normal-text class, and any other state the normal text class.
     */
    public static String getTextNormalStyle(int state) {
        if (12 == state) {
            return TABLE_CELL_DISABLED.getValue();
        } else if (11 == state) {
            return TEXT_NORMAL_DISABLED.getValue();
        }

        return TEXT_NORMAL.getValue();
    }

    /**
     * For item elements, state 11 is tested before readonly, so a transparent readonly item gets
     * the transparent class. For label elements the row state picks error (4) or warning (2).
     * Every other element type, and every unmatched case, falls through to the enabled cell class.
     */
    public static String getRowContentStyle(WizardDisplayInfoDTO.RowContent elem, int rowState) {
        if (elem instanceof WizardDisplayInfoDTO.ItemItemDTO) {
            WizardDisplayInfoDTO.ItemItemDTO itemDTO = (WizardDisplayInfoDTO.ItemItemDTO) elem;
            if (11 == itemDTO.getState()) {
                return TABLE_CELL_TRANSPARENT.getValue();
            } else if (itemDTO.getReadonly()) {
                return TABLE_CELL_READONLY.getValue();
            }
        } else if (elem instanceof WizardDisplayInfoDTO.LabelItemDTO) {
            if (4 == rowState) {
                return TABLE_CELL_ERROR.getValue();
            } else if (2 == rowState) {
                return TABLE_CELL_WARNING.getValue();
            }
        }
        return TABLE_CELL_ENABLED.getValue();
    }

    public static String getColDefStyle(WizardDisplayInfoDTO.ColDefItemDTO coldef) {
        // The "*" test is written so that a null width does not match. A null width then reaches
        // Integer.parseInt, which throws NumberFormatException, as it does for text like "100px".
        // The numeric buckets match the text inputs: "120" gives column_100, "300" gives
        // column_200.
        if ("*".equals(coldef.getWidth())) {
            return TABLE_COLUMN_UNDEFINED.getValue();
        } else {
            int width = Integer.parseInt(coldef.getWidth());
            if (width <= 75) {
                /* expected width: 50 */
                return TABLE_COLUMN_50.getValue();
            } else if (width > 75 && width <= 125) {
                /* expected width: 100 */
                return TABLE_COLUMN_100.getValue();
            } else if (width > 125 && width <= 175) {
                /* expected width: 150 */
                return TABLE_COLUMN_150.getValue();
            } else {
                /* expected width: 200 */
                return TABLE_COLUMN_200.getValue();
            }
        }
    }

    /**
     * Levels 2 and deeper share the level 2 class; level 1, 0 and negative levels get the level 1
     * class.
     */
    public static String getNavigationPfeilStyle(int level) {
        if (level > 1) {
            return NAVIGATION_PFEIL_LEVEL_2.getValue();
        } else {
            return NAVIGATION_PFEIL_LEVEL_1.getValue();
        }
    }

    /**
     * Always returns two classes: the base navigation state class followed by the level class.
     */
    public static String getNavigationStateStyle(int level) {
        if (level > 1) {
            return NAVIGATION_STATE.getValue() + " " + NAVIGATION_STATE_LEVEL_2.getValue();
        } else {
            return NAVIGATION_STATE.getValue() + " " + NAVIGATION_STATE_LEVEL_1.getValue();
        }
    }

    /**
     * Builds a level class, then one of enabled, selected or disabled, then the active class when
     * the item has children.
     */
    public static String getNavigationTextStyle(int level, boolean isTableEntry,
            WizardDisplayInfoDTO.NavigationsItemDTO item) {
        StringBuilder builder = new StringBuilder();
        if (level > 1) {
            builder.append(NAVIGATION_TEXT_LEVEL_2.getValue()).append(" ");
        } else {
            builder.append(NAVIGATION_TEXT_LEVEL_1.getValue()).append(" ");
        }
        // An item is usable only when its state is at most 10, and a table entry must also be
        // selected. Usable items get selected or enabled, all others disabled. Example: level 1,
        // table entry, state 3, not selected gives "navigation_text_level1
        // navigation_text_disabled " with a trailing space.
        if (item.getState() <= 10 && (!isTableEntry || item.isSelected())) {
            if (!item.isSelected()) {
                builder.append(NAVIGATION_TEXT_ENABLED.getValue()).append(" ");
            } else {
                builder.append(NAVIGATION_TEXT_SELECTED.getValue()).append(" ");
            }
        } else {
            builder.append(NAVIGATION_TEXT_DISABLED.getValue()).append(" ");
        }
        // Null and empty child lists are treated alike and add nothing.
        if (item.getChildren() != null && !item.getChildren().isEmpty()) {
            builder.append(NAVIGATION_TEXT_ACTIVE.getValue());
        }
        return builder.toString();
    }

    /**
     * Unlike the cell helpers, which test only state 11, every state above 10 (11 and 12 both)
     * makes the status column transparent.
     */
    public static String getTableHeaderStatusStyle(int state) {
        if (state > 10) {
            return TABLE_COLUMN_STATE_TRANSPARENT.getValue();
        } else {
            return TABLE_COLUMN_STATE.getValue();
        }
    }

    /**
     * The same above-10 rule picks the icon class, and inlineHelp appends the help class after a
     * space.
     */
    public static String getTableHeaderIconStyle(int state, boolean inlineHelp) {
        String style = TABLE_COLUMN_ICON.getValue();
        if (state > 10) {
            style = TABLE_COLUMN_ICON_TRANSPARENT.getValue();
        }
        if (inlineHelp) {
            style += " " + OPEN_HELP.getValue();
        }
        return style;
    }

    /**
     * Shared by buttons, labels, textareas, outputs and links. State 4 gives error, 2 warning, 11
     * transparent and 12 disabled; any other value gives enabled. The readonly state class is
     * never produced here.
     */
    public static String getStateStyle(int state) {
        String stateStyle = ITEM_STATE_ENABLED.getValue();
        if (state == 4) {
            stateStyle = ITEM_STATE_ERROR.getValue();
        } else if (state == 2) {
            stateStyle = ITEM_STATE_WARNING.getValue();
        } else if (state == 11) {
            stateStyle = ITEM_STATE_TRANSPARENT.getValue();
        } else if (state == 12) {
            stateStyle = ITEM_STATE_DISABLED.getValue();
        }
        return stateStyle;
    }

    /**
     * 0 is checked first, so it gets the undefined class rather than tiny. Negatives are tiny, 76
     * to 125 small, 126 to 175 medium and 176 to 225 normal. Anything above 225 keeps the widthAll
     * default, whereas getTextStyle gives a 300-wide input the normal classes.
     */
    public static String getWidthStyle(int width) {
        String widthStyle = ITEM_WIDTH_ALL.getValue();
        if (width == 0) {
            widthStyle = ITEM_WIDTH_UNDEFINED.getValue();
        } else if (width <= 75) {
            widthStyle = ITEM_WIDTH_TINY.getValue();
        } else if (width > 75 && width <= 125) {
            widthStyle = ITEM_WIDTH_SMALL.getValue();
        } else if (width > 125 && width <= 175) {
            widthStyle = ITEM_WIDTH_MEDIUM.getValue();
        } else if (width > 175 && width <= 225) {
            widthStyle = ITEM_WIDTH_NORMAL.getValue();
        }
        return widthStyle;
    }

    /**
     * Matching is exact and case-sensitive. "Right", " right" and null all return the empty
     * string, which callers append as is.
     */
    public static String getAlignmentStyle(String align) {
        String alignStyle = "";
        if (align != null) {
            if (align.equals("right")) {
                alignStyle = ALIGNMENT_RIGHT.getValue();
            } else if (align.equals("left")) {
                alignStyle = ALIGNMENT_LEFT.getValue();
            } else if (align.equals("center")) {
                alignStyle = ALIGNMENT_CENTER.getValue();
            }
        }
        return alignStyle;
    }

    /**
     * Appends type, state, the optional non-empty style class, then exactly one file-type class
     * taken from the URI. getUri must not return null, since contains is called on it.
     */
    public static String getLinkStyle(WizardDisplayInfoDTO.LinkItemDTO linkItem) {
        StringBuffer linkStyle = new StringBuffer();
        linkStyle.append(ITEM_TYPE_LINK.getValue());
        linkStyle.append(' ');
        linkStyle.append(getStateStyle(linkItem.getState()));
        if (linkItem.getStyleClass() != null && linkItem.getStyleClass().length() > 0) {
            linkStyle.append(' ');
            linkStyle.append(linkItem.getStyleClass());
        }
        String uri = linkItem.getUri();
        if (uri.contains(".pdf")) {
            linkStyle.append(' ');
            linkStyle.append(LINK_STYLE_PDF.getValue());
        } else if (uri.contains(".xls") | uri.contains(".xlsx") | uri.contains(".ods")) {
            linkStyle.append(' ');
            linkStyle.append(LINK_STYLE_XLS.getValue());
        } else if (uri.contains(".doc") | uri.contains(".docx") | uri.contains(".odt")) {
            linkStyle.append(' ');
            linkStyle.append(LINK_STYLE_DOC.getValue());
        } else if (uri.contains(".txt")) {
            linkStyle.append(' ');
            linkStyle.append(LINK_STYLE_TXT.getValue());
        } else if (uri.contains("http")) {
            linkStyle.append(' ');
            linkStyle.append(LINK_STYLE_EXTERNAL.getValue());
        } else if (uri.contains(".tax")) {
            linkStyle.append(' ');
            linkStyle.append(LINK_STYLE_TAX.getValue());
        } else {
            linkStyle.append(' ');
            linkStyle.append(LINK_STYLE_OTHER.getValue());
        }
        return linkStyle.toString();
    }
}
