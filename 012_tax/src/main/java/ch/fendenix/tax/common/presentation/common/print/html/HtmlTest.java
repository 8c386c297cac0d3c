/*
 * Declares a main method that takes command-line arguments and returns at once.
 */
package ch.fendenix.tax.common.presentation.common.print.html;

public class HtmlTest {

    public static void main(String[] args)
        throws Exception {
    }
}
