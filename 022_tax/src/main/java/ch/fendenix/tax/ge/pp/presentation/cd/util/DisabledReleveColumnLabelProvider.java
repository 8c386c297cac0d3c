/*
 * Gives table cells for tax-statement documents (category RELEVE_FISCAL) the system widget
 * background colour, so those rows look disabled, while every other row keeps the viewer's default
 * background.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.ge.pp.justificatifs.UserDocumentCategory;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.UserDocument;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class DisabledReleveColumnLabelProvider extends ColumnLabelProvider {

   @Nullable @Override
   public Color getBackground(Object element) {
      if (element instanceof UserDocument && ((UserDocument) element).getCategory() == UserDocumentCategory.RELEVE_FISCAL) {
         return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
      }

      // Returning null leaves the viewer's default background in place.
      return null;
   }
}
