package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.SystemInfo;
import ch.fendenix.tax.ju.engine.justificatifs.DocumentStoreIndex;
import ch.fendenix.tax.ju.engine.justificatifs.ResolvedCategories;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;
import jakarta.json.stream.JsonGeneratorFactory;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The {@code UploadInfo} class contains info items about the eDéclaration upload archive. These info items are embedded
 * into the archive (<b>info.json</b>) and also sent to MoFEGual application (along with the user identification and
 * upload identifier).
 *
 */
public class UploadInfo {

  private enum DocsRequired {
    ALL,
    LIST,
    NONE,
  }

  private static final JsonGeneratorFactory JSON_GEN_FTY =
      Json.createGeneratorFactory(Collections
          .singletonMap(
              JsonGenerator.PRETTY_PRINTING, true));

  private int year;
  private String taxPayerNumber;
  private String fullname;
  private String emailContact;
  private boolean allRequiredDocsAttached;
  private SystemInfo sysInfo;
  private String codeDI;
  private DocsRequired docsRequired;

  /**
   * Creates a new {@link Builder} to allow creation of a new {@link UploadInfo} object.
   *
   * @param dataModel the complete data model
   * @param index     the document store index, may be {@code null}
   * @return a new {@link Builder} instance
   */
  public static @NonNull Builder newBuilder(@NonNull Map<String, ModelItemDTO> dataModel,
      DocumentStoreIndex index) {
    dataModel = Objects.requireNonNull(dataModel, "Data modelcannot be null.");
    Builder builder = new Builder();
    UploadInfo info = builder.info;
    info.year = DataModelUtil.getRequiredValue(dataModel, Number.class,
        "Stammdaten.Declaration.PeriodeTaxation").intValue();
    info.taxPayerNumber =
        DataModelUtil.getRequiredValue(dataModel, String.class,
            "Stammdaten.Declaration.NoContribuable");
    String fullname =
        DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.PrintAdresseNomPrenom");
    if (fullname.isEmpty()) {
      throw new IllegalArgumentException("Tax payer and partner full names must be non-empty.");
    }
    info.fullname = fullname;
    info.emailContact = DataModelUtil.getValue(dataModel, String.class, "Stammdaten.Declaration.AdresseEmail");
    // With a null index, docsRequired stays null, so "docs_required" is left out of the JSON, and
    // all_required_docs_attached stays false.
    if (index != null) {
      ResolvedCategories resolvedCategories = index.getResolvedCategories();
      info.allRequiredDocsAttached = false;
      DocsRequired docsRequired;
      // The "all required" and "none" cases always report all_required_docs_attached as false.
      // Only the list case can set it to true.
      if (resolvedCategories.isAllRequired()) {
        docsRequired = DocsRequired.ALL;
      } else if (resolvedCategories.getResolvedMap().isEmpty()) {
        docsRequired = DocsRequired.NONE;
      } else {
        docsRequired = DocsRequired.LIST;
        // If allowed, we want to ensure that all required docs are present in the index.
        info.allRequiredDocsAttached =
            resolvedCategories.isUserDocumentsAllowed() && index.isEveryResolvedDocumentMapped();
      }
      info.docsRequired = docsRequired;
    }
    return builder;
  }

  public int getYear() {
    return year;
  }

  public String getTaxPayerNumber() {
    return taxPayerNumber;
  }

  public String getCodeDI() {
    return codeDI;
  }

  public SystemInfo getSysInfo() {
    return sysInfo;
  }

  /**
   * Saves the {@link UploadInfo} object into JSON format into the given output stream.
   *
   * @param out the output stream where the upload info must be written out
   */
  public void saveInfoFile(OutputStream out) {
    // Every write goes through the null-safe proxy, so a null emailContact or codeDI is written as
    // JSON null instead of failing.
    JsonGenerator generator =
        nullSafeGenerator(JSON_GEN_FTY.createGenerator(out)).writeStartObject()
            .write("year", year)
            .write("tax_payer_number", taxPayerNumber)
            .write("fullname", fullname)
            .write("email_contact", emailContact)
            .write("all_required_docs_attached", allRequiredDocsAttached);

    if (docsRequired != null) {
      generator
          .write("docs_required", docsRequired.name().toLowerCase());
    }

    generator.write("code_di", codeDI)
        .writeEnd()
        .flush();
  }

  /**
   * Returns a wrapper around {@code generator} supporting properly {@code null} values.
   *
   * @param generator the generator to be wrapped
   * @return a generator wrapper (the internal stream is shared with {@code generator}) supporting {@code null} values
   */
  private JsonGenerator nullSafeGenerator(JsonGenerator generator) {
    Object proxy =
        Proxy.newProxyInstance(
            generator.getClass().getClassLoader(),
            new Class<?>[] { JsonGenerator.class },
            (proxyInstance, method, args) -> {
                  String methodName = method.getName();
                  // Only two-argument write calls with a null value are redirected to
                  // writeNull(name). All other calls are forwarded by looking up the method of the
                  // same name and signature on the real generator.
                  if (methodName.equals("write") && args.length == 2 && args[1] == null) {
                    generator.writeNull((String) args[0]);
                    return proxyInstance;
                  }

                  JsonGenerator.class.getMethod(methodName, method.getParameterTypes())
                      .invoke(generator, args);

                  // The proxy is returned instead of the generator's own result, so chained calls
                  // keep going through the null handling.
                  return proxyInstance;
                });
    return (JsonGenerator) proxy;
  }

  /**
   * The {@link Builder} class allows the creation of {@link UploadInfo} objects.
   *
   */
  public static class Builder {

    private UploadInfo info = new UploadInfo();

    /**
     * Sets the code DI.
     *
     * @param codeDI the <b>Code DI</b>
     * @return the current builder
     */
    public Builder withCodeDI(String codeDI) {
      info.codeDI = codeDI;
      return this;
    }

    public Builder withSystemInfo(@Nullable SystemInfo sysInfo) {
      info.sysInfo = sysInfo;
      return this;
    }

    /**
     * Builds the {@link UploadInfo} object from all contained info items.
     *
     * @return a new {@link UploadInfo} object
     */
    public UploadInfo build() {
      UploadInfo info = this.info;
      // The builder hands over its single instance only once; any later call on this builder fails
      // with a NullPointerException.
      this.info = null;
      return info;
    }
  }
}
