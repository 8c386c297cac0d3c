/*
 * Extends the SWT Composite so that its property setters only reach the native widget when the
 * value changes, and adds a GUI-editor mode in which the user drags a form item to move or resize
 * it. The public makeGuiEditable overloads take the key, unique id, original size, input type and
 * option position from a label or value item DTO and pass them to one private method, which
 * attaches a mouse listener. That listener tracks a drag between mouse down and mouse up, moves or
 * resizes the control live, and sends the final geometry, divided by the form's zoom, to the
 * TaxmeController singleton.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import ch.fendenix.tax.common.engine.wizarddisplay.DisplayItemUniqueID;
import ch.fendenix.tax.common.presentation.cd.GuiEditorEntry;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertFormDataPart;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.items.expert.ELabelItem;
import ch.fendenix.tax.common.presentation.cd.items.expert.EValueItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.awt.geom.Point2D;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Wraps the backend updates, to prevent unnecessary repaintings.
 */
public class TaxmeComposite extends Composite {

    /**
     * Marks an item that is not tied to a value position; the listener checks it with equals to
     * choose E_VALUE_POS and to choose between absolute and relative move coordinates.
     */
    private static final String NO_POSITION = "";

	/**
	 * Passed as the input type for label items; the listener turns it into E_LABEL, and the label
	 * control gets the editable background color.
	 */
	private static final int NO_INPUT_TYPE = 999;
	/**
	 * Lets the first setBackground call reach the widget even when getBackground already reports
	 * the same color; after that, only a different color is passed on.
	 */
	private boolean backgroundSet = false;

	/**
     * @param parent parent composite. Must not be <code>null</code>.
     * @param style defines the Composite style.
     */
    public TaxmeComposite(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // do not throw exception to allow subclassing
    }

    /**
     * Like the other setters, skips the native call when the new value equals the current one
     * according to WidgetsUtil.equals.
     */
    @Override
    public void setToolTipText(String newText) {
        if (!WidgetsUtil.equals(getToolTipText(), newText)) {
            super.setToolTipText(newText);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != getEnabled()) {
            super.setEnabled(enabled);
        }
    }

    @Override
    public void setFont(Font font) {
        if (!WidgetsUtil.equals(getFont(), font)) {
            super.setFont(font);
        }
    }

    @Override
    public void setBackground(Color col) {
        if (!backgroundSet || !WidgetsUtil.equals(getBackground(), col)) {
            super.setBackground(col);
            this.backgroundSet = true;
        }
    }

    @Override
    public void setForeground(Color col) {
        if (!WidgetsUtil.equals(getForeground(), col)) {
            super.setForeground(col);
        }
    }

    /**
     * Labels have no input type or option position, so this passes no nested control,
     * NO_INPUT_TYPE and NO_POSITION; the item's own UID is used over the DTO identifier when it is
     * set.
     */
    public void makeGuiEditable(ELabelItem item, Control label) {
        ExpertDisplayInfoDTO.LabelDTO itemDto = item.getItem();
        String key = itemDto.getKey();
        DisplayItemUniqueID uid =
            item.getUID() != null ? item.getUID() : itemDto.getUniqueItemIdentifier();
        this.makeGuiEditable(itemDto, label, null, key, uid, itemDto.getOriginalSize(),
            NO_INPUT_TYPE, NO_POSITION);
    }

    /**
     * Does nothing for items that are not EValueItem. For those, the size sent with a move starts
     * as the DTO's original size and is replaced by the size of the value position whose key
     * matches the item's option value text.
     */
    public void makeGuiEditable(IValueItem item, Control input, BorderedLabel output) {
        if (item instanceof EValueItem) {
            ExpertDisplayInfoDTO.ValueItemDTO itemDto = ((EValueItem) item).getItem();
            String key = itemDto.getDataModelKey();
            DisplayItemUniqueID uid =
                item.getUID() != null ? item.getUID() : itemDto.getUniqueItemIdentifier();
            int inputType = itemDto.getType();

            Point2D.Float originalSize = itemDto.getOriginalSize();
            String optionPosition = NO_POSITION;
            if (itemDto.getValuePositions() != null) {
                Map<String, ExpertDisplayInfoDTO.ValuePositionDTO> valuePositions =
                    itemDto.getValuePositions();
                // Map keys are distinct, so at most one entry matches. With option value 2 and
                // positions keyed "1" and "2", optionPosition becomes "2" and originalSize comes
                // from entry "2". With a null option value, nothing matches and the item stays a
                // plain value.
                for (Map.Entry<String, ExpertDisplayInfoDTO.ValuePositionDTO> entry : valuePositions
                    .entrySet()) {
                    String currentOption = entry.getKey();
                    if (item.getOptionValue() != null && currentOption.equals(item.getOptionValue().toString())) {
                        optionPosition = currentOption;
                        originalSize = entry.getValue().getOriginalSize();
                    }
                }
            }
            this.makeGuiEditable(itemDto, input, output, key, uid, originalSize, inputType,
                optionPosition);
        }
    }

    /**
     * Attaches a mouse listener that lets the user move and resize the item in the GUI editor
     * and reports the new geometry to the controller.
     */
    private void makeGuiEditable(ExpertDisplayInfoDTO.TextItemDTO itemDto, Control simpleControl,
            BorderedLabel nestedControl, String key, DisplayItemUniqueID uid,
            Point2D.Float originalSize, int inputType, String optionPosition) {
        // The state fields below belong to this one listener, so each editable item tracks its own
        // drag. origin is set on mouse down and cleared on mouse up; offsetResize and endpointMove
        // keep the last drag delta or target location until mouse up sends them.
        Listener mouseListener = new Listener() {
            Point origin = null;

            Point offsetResize = null;

            Point endpointMove = null;

            // The parent must be an ExpertFormDataPart, or this cast throws as soon as the
            // listener is created. The zoom is read once here, so later zoom changes do not reach
            // this listener.
            final ExpertFormDataPart form = (ExpertFormDataPart) TaxmeComposite.this.getParent();

            final float zoom = form.getZoom();

            boolean isResize = false;

            public void handleEvent(Event event) {
                Rectangle rect = TaxmeComposite.this.getParent().getClientArea();
                // Tolerance in pixels. With client area x 0, composite width 120 and event x 117,
                // the difference is 3, which is below 5, so the pointer counts as on the border.
                int borderDistanceConstant = 5;
                // near the right or lower edge counts as border (resize), except for input types 3 and 1
                boolean isBorder =
                    inputType != 3
                        && inputType != 1
                        && (Math.abs(rect.x + TaxmeComposite.this.getSize().x - event.x) < borderDistanceConstant ||
                            Math.abs(rect.y + TaxmeComposite.this.getSize().y - event.y) < borderDistanceConstant);

                switch (event.type) {
                case SWT.MouseDown:
                    if (isBorder) {
                        // isResize stays true until the next mouse up, whether or not a drag
                        // followed.
                        isResize = true;
                    }
                    // A press outside the parent's client area leaves origin null, so the moves
                    // that follow only change the cursor and no geometry is sent.
                    if (rect.contains(event.x, event.y)) {
                        origin = new Point(event.x, event.y);
                    }
                    break;
                case SWT.MouseUp:
                    // The option position takes precedence: a value item with a matched position
                    // reports E_VALUE_POS even though its input type is set.
                    GuiEditorEntry.Type entryType =
                        !optionPosition.equals(NO_POSITION) ? GuiEditorEntry.Type.E_VALUE_POS
                            : inputType == NO_INPUT_TYPE ? GuiEditorEntry.Type.E_LABEL
                                : GuiEditorEntry.Type.E_VALUE;
                    // A resize wins over a move. offsetResize is in zoomed pixels, so width 100,
                    // zoom 1.5 and a 30 pixel drag give (150 + 30) / 1.5 = 120 unzoomed units.
                    if (offsetResize != null) {
                        float width = (itemDto.getWidth() * zoom + offsetResize.x) / zoom;
                        float height = (itemDto.getHeight() * zoom + offsetResize.y) / zoom;
                        TaxmeController.getInstance().updateGuiWidthHeight(uid, form.getFormName(),
                            entryType,
                            key, optionPosition, itemDto.getOriginalPosition(), width, height);
                        isResize = false;
                        offsetResize = null;
                    } else if (endpointMove != null) {
                        // two different cases, for the simple items we need to supply absolute
                        // locations (value / zoom), while for the ones in the list we give relative
                        // locations
                        if (optionPosition.equals(NO_POSITION)) {
                            TaxmeController.getInstance().updateGuiXY(uid, form.getFormName(),
                                entryType, key, optionPosition, endpointMove.x / zoom,
                                endpointMove.y / zoom, originalSize);
                        } else {
                            // List entries are relative to the item: a target x of 300 at zoom 1.5
                            // with item x 150 gives 300 / 1.5 - 150 = 50.
                            float x = endpointMove.x / zoom - itemDto.getX();
                            float y = endpointMove.y / zoom - itemDto.getY();
                            TaxmeController.getInstance().updateGuiXY(uid, form.getFormName(),
                                entryType,
                                key, optionPosition, x, y, originalSize);
                        }
                        endpointMove = null;
                    }
                    // Reset even when no drag happened, so a border click without movement does
                    // not turn the next drag into a resize.
                    isResize = false;
                    origin = null;
                    break;
                case SWT.MouseMove:
                    // The cursor and field info are refreshed on every move, pressed or not, so
                    // hovering shows whether a press would resize or move.
                    int cursor = isBorder ? SWT.CURSOR_CROSS : SWT.CURSOR_HAND;
                    TaxmeComposite.this.setCursor(TaxmeComposite.this.getDisplay().getSystemCursor(cursor));
                    // Appended to the key as help text in the debug part. It says that resizing
                    // works at the bottom and right edges, where the crosshair cursor appears, and
                    // moving works anywhere on the control, where the hand cursor appears.
                    String beschrieb = "\n\nGrösse ändern: unten und rechts, der Crosshair-Cursor wird angezeigt."
                            + "\nVerschieben: auf dem ganzen Control, der Hand-Cursor wird angezeigt.";
                    TaxmeController.getInstance().getDebugPart().setFieldInfo(key + beschrieb);
                    if (origin == null) {
                        break;
                    }
                    if (isResize) {
                        // The delta is measured from the press point each time rather than added
                        // up, and the size is recomputed from the DTO's unzoomed width and height,
                        // so the control follows the pointer.
                        offsetResize = new Point(event.x - origin.x, event.y - origin.y);
                        TaxmeComposite.this.setSize(Math.round(itemDto.getWidth() * zoom +
                            offsetResize.x), Math.round(itemDto.getHeight() * zoom + offsetResize.y));
                    } else {
                        // The target is the current location plus the pointer's offset from the
                        // press point. It stays in zoomed pixels and is divided by the zoom only
                        // on mouse up.
                        endpointMove =
                            new Point(TaxmeComposite.this.getLocation().x + event.x - origin.x,
                                TaxmeComposite.this.getLocation().y + event.y - origin.y);
                        TaxmeComposite.this.setLocation(endpointMove);

                    }
                    break;
                default:
                    break;
                }
            }
        };
        // A simple control is disabled and the listener goes on this composite; a bordered label
        // gets the listener on its nested label instead. When both are null, no listener is
        // attached.
        if (simpleControl != null) {
            simpleControl.setEnabled(false);
            // Only label controls get the editable color here, while a bordered label always gets
            // it.
            if (inputType == NO_INPUT_TYPE) {
                simpleControl
                        .setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_EDITABLE));
            }

            addListener(SWT.MouseDown, mouseListener);
            addListener(SWT.MouseMove, mouseListener);
            addListener(SWT.MouseUp, mouseListener);

        } else if (nestedControl != null) {
            nestedControl.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_EDITABLE));
            nestedControl.getNestedLabel().addListener(SWT.MouseDown, mouseListener);
            nestedControl.getNestedLabel().addListener(SWT.MouseMove, mouseListener);
            nestedControl.getNestedLabel().addListener(SWT.MouseUp, mouseListener);
        }



    }

}
