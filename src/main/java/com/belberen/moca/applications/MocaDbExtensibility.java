package com.belberen.moca.applications;

import com.belberen.moca.crud.ColumnDefinition;
import com.belberen.moca.crud.TableFactory;
import com.belberen.moca.db.DbCustomization;
import com.belberen.moca.db.HbmResource;
import com.belberen.moca.db.hibernate.HibernateTools;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.EnumMemberValue;
import javassist.bytecode.annotation.StringMemberValue;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.mapping.Formula;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Selectable;
import org.springframework.util.FileSystemUtils;

/**
 * Utility to assist with database extensibility when new columns are added.
 * <p>
 * This class scans all tables, looking for columns that do not have a known
 * Hibernate mapping. Any unknown columns are assumed to be customer extensions
 * which need to be available. For each unknown column, a DbCustomization POJO
 * instance is created and added to a collection for later processing.
 * <ul>
 * <li>Dump class metadata using
 * {@link #handleCustomizations(PersistentClass,Set,File)}</li>
 * <li>Modify hibernate configuration files using
 * {@link #handleHbmResources(File,Map,List)}</li>
 * </ul>
 */
public class MocaDbExtensibility {

    private static final String EXTENSIBILITY_DIR = "extensibility";

    private static Logger _logger = LogManager.getLogger();

    /**
     * @return File with canonical location of(LESDIR)/extensibility/
     */
    public static File getExtensibilityDir() {
        // If LESDIR is unset, the path resolves to "extensibility" relative to the working
        // directory.
        String lesDir = System.getenv("LESDIR");
        return new File(lesDir, EXTENSIBILITY_DIR);
    }

    public static void main(String[] args) throws Exception {
        long begin = System.nanoTime();
        extensibilityInline();
        _logger.info(
                "DB Extensibility Processing took " +
                    (System.nanoTime() - begin)/1E9 +
                    " seconds");
    }

    /**
     * Rebuilds the extensibility output from scratch: delete the old directory, scan mapped tables
     * for unmapped vc_/uc_ columns, write regenerated classes and then modified mapping files.
     */
    public static void extensibilityInline() throws SystemConfigurationException,
    NotFoundException, CannotCompileException, IOException {
        System.out.print(AppUtils.getStartBanner("Moca Database Extensibility"));

        // clean up old extensibility directory
        deleteExtensibilityDir();

        ServerUtils.setupDaemonContext(
                MocaDbExtensibility.class.getName(), true, true);

        File extensibilityDir = getExtensibilityDir();
        if (extensibilityDir.isDirectory()) {
            _logger.info("Using existing Extensibility directory: {}",
                    extensibilityDir.getAbsolutePath());
        }
        else {
            // mkdir() creates only the last path element; a missing LESDIR directory makes this
            // fail, which is logged but processing continues.
            if (extensibilityDir.mkdir()) {
                _logger.info("Created Extensibility directory: {}",
                        extensibilityDir.getAbsolutePath());
            }
            else {
                _logger.error("ERROR creating Extensibility directory {}",
                        extensibilityDir.getAbsolutePath());
            }
        }

        // Table name to its unmapped custom columns; feeds the mapping file rewrite after all
        // tables are scanned.
        Map<String, List<String>> customTables =
            new HashMap<String, List<String>>();

        for (Entry<PersistentClass, String> config : HibernateTools.getClassToTableMap().entrySet()) {
            String tableName = config.getValue();
            PersistentClass persistentClass = config.getKey();

            try {
                List<ColumnDefinition> columns = TableFactory.getTableDefinition(tableName).getColumns();

                Set<DbCustomization> dbCustomizations =
                    new HashSet<DbCustomization>();
                List<String> customColumns = new ArrayList<String>();

                // pick out the unknown columns
                for (ColumnDefinition column : columns) {
                    String columnName = column.getColumnName();
                    // Only columns with these prefixes are candidates; any other unmapped column
                    // is ignored.
                    if (columnName.startsWith("vc_") || columnName.startsWith("uc_")) {
                        if (!isColumnMapped(columnName, persistentClass)) {
                            _logger.debug("Custom column: " + columnName
                                + " needs a customization.");
                            dbCustomizations.add(new DbCustomization(columnName,
                                column.getDataType()));
                            // Keeps the column list free of duplicates while preserving column
                            // order for the mapping rewrite.
                            if (!customColumns.contains(columnName)) {
                                customColumns.add(columnName);
                            }
                        }
                    }
                }

                // handle the new fields
                if (customColumns.size() > 0) {
                    customTables.put(tableName, customColumns);
                    handleCustomizations(config.getKey(), dbCustomizations, extensibilityDir);
                }
            }
            catch (com.belberen.moca.NotFoundException e) {
                // tables without a definition are skipped
            }
        }

        // write out the updated hibernate mappings
        handleHbmResources(extensibilityDir, customTables, HibernateTools
            .getResources());
    }

    /**
     * Update hibernate resources found in the classpath by adding
     * database columns into existing *.hbm.xml files.
     *
     * @param customDir
     *            destination to write modified files
     * @param customTables
     *            map of TABLE-to-List batches
     * @param resources
     *            List of hibernate resources
     * @throws IOException
     *             if there is a problem with reading or writing the resources
     */
    private static void handleHbmResources(File customDir,
            Map<String, List<String>> customTables, List<String> resources)
            throws IOException {
        if (resources.size() > 0) {
            _logger.info("Processing *.hbm.xml resources");
            for (String path : resources) {
                HbmResource hbmResource = new HbmResource(path);

                if (!hbmResource.isValid()) {
                    _logger.debug("Skipping hibernate resource: "+path);
                    continue;
                }

                // check each custom column batch for a match
                for (Entry<String, List<String>> entry : customTables.entrySet()) {
                    String tableName = entry.getKey();
                    if (!hbmResource.isTableDefined(tableName)) {
                        continue;
                    }

                    hbmResource.modifyHbmContents(tableName, entry.getValue());
                }

                // only if this resource file had the table definition
                // and had additional columns does it get written out
                if (hbmResource.isModified()) {
                    hbmResource.writeModifiedContent(customDir);
                }
            }
        }
    }

    /**
     * Generate class level bytecode for the classes involved in hibernate
     * mapping. Field level annotations are set against the custom columns. Then
     * the class file is written out into the provided directory and subdirectory.
     *
     * @param pc
     *            PersistentClass metadata
     * @param dbCustomizations
     *            existing db customizations Set
     * @param destDir
     *            destination to write class files
     * @throws NotFoundException
     * @throws CannotCompileException
     * @throws IOException
     */
    private static void handleCustomizations(
      PersistentClass pc,
      Set<DbCustomization> dbCustomizations,
      File destDir) throws NotFoundException, CannotCompileException,
      IOException {
        // The ctClass fetched here is replaced on each loop pass; every call to
        // addColumnTypeToClass returns the same pooled class with one more field, so the write
        // below sees all additions.
        if (dbCustomizations.size() > 0) {
            CtClass ctClass = _classPool.get(pc.getMappedClass().getName());
            _logger.info("Handling bytecode for: {} ", ctClass.getName());
            
            for (DbCustomization dbCustomization : dbCustomizations) {
                ctClass = addColumnTypeToClass(pc, dbCustomization);
            }
            // write out the regenerated class file
            ctClass.writeFile(destDir.getAbsolutePath());
        }
    }

    public static CtClass addColumnTypeToClass(PersistentClass pc, 
      DbCustomization dbCustomization)
            throws NotFoundException, CannotCompileException {
        // get the class from the pool
        CtClass ctClass = _classPool.get(pc.getMappedClass().getName());

        String columnName = dbCustomization.getColumn();
        String type = dbCustomization.getTypeClass();

        // create the field
        CtField field = new CtField(_classPool.get(type), dbCustomization.getField(), ctClass);
        field.setModifiers(Modifier.PRIVATE);
        ClassFile ccFile = ctClass.getClassFile();
        ConstPool constpool = ccFile.getConstPool();

        AnnotationsAttribute attr = new AnnotationsAttribute(constpool,
          AnnotationsAttribute.visibleTag);

        // set the column annotation
        javassist.bytecode.annotation.Annotation annot =
          new javassist.bytecode.annotation.Annotation(
                Column.class.getName(), constpool);
        // The column name is stored exactly as read from the table definition.
        annot.addMemberValue("name", new StringMemberValue(columnName,
          ccFile.getConstPool()));
        attr.addAnnotation(annot);

        // the annotations go on the getter, so mark the column for property-based access
        javassist.bytecode.annotation.Annotation access =
                new javassist.bytecode.annotation.Annotation(
                        Access.class.getName(), constpool);
        EnumMemberValue accessType = new EnumMemberValue(constpool);
        accessType.setType(AccessType.class.getName());
        accessType.setValue(AccessType.PROPERTY.name());
        access.addMemberValue("value", accessType);
        attr.addAnnotation(access);

        ctClass.addField(field);
        _logger.info("Adding field: {}", field);
        _logger.info("Adding annotation: {}", annot);
        _logger.info("Adding annotation: {}", access);

        String getter = dbCustomization.getGetter();
        String setter = dbCustomization.getSetter();

        _logger.info("Adding method: {}", getter);
        _logger.info("Adding method: {}", setter);

        // The annotations go on the getter, not the field, matching the property access declared
        // above.
        CtMethod ctGetter = CtNewMethod.make(getter, ctClass);
        ctGetter.getMethodInfo().addAttribute(attr);
        ctClass.addMethod(ctGetter);
        ctClass.addMethod(CtNewMethod.make(setter, ctClass));
        
        return(ctClass);
    }

    /**
     * A column counts as mapped if a property maps it by exact name, or if any formula text
     * contains the name as a substring; "vc_a" would match a formula mentioning "vc_abc".
     */
    private static boolean isColumnMapped(String columnName, PersistentClass persistentClass) {
        Iterator<Property> propertyIterator = persistentClass.getPropertyIterator();
        while (propertyIterator.hasNext()) {
            Property property = propertyIterator.next();
            Iterator<org.hibernate.mapping.Column> columnIterator = property
                .getColumnIterator();
            while (columnIterator.hasNext()) {
                Selectable selectable = columnIterator.next();
                if (selectable instanceof org.hibernate.mapping.Column) {
                    org.hibernate.mapping.Column column = (org.hibernate.mapping.Column)selectable;
                    if (column.getName().equals(columnName)) {
                        _logger.debug("Found a hibernate mapping for column: " + columnName +
                            "on property: " + property.getName() + " on class: " + persistentClass.getClassName());
                        return true;
                    }
                }
                else if (selectable instanceof Formula) {
                    Formula formula = (Formula)selectable;
                    if (formula.getFormula().contains(columnName)) {
                        _logger.debug("Found a hibernate mapping for formula: " +
                            formula.getFormula() +
                            " on property: " + property.getName() + " on class: " + persistentClass.getClassName());
                        return true;
                    }
                }
            }
        }
        _logger.debug("Could not find a hibernate mapping for column: " + columnName +
            " on class: " + persistentClass.getClassName());
        return false;
    }

    /**
     * Delete the existing custom directory using Spring's FileSystemUtils
     */
    public static void deleteExtensibilityDir() {
        File extensibilityDir = getExtensibilityDir();

        // deleteRecursively returns false when nothing existed, so a first run logs this error
        // even though nothing went wrong.
        if (!FileSystemUtils.deleteRecursively(extensibilityDir)) {
            _logger.error("ERROR removing Extensibility directory {}",
                    extensibilityDir.getAbsolutePath());
        }
        else {
            _logger.info("Removed Extensibility directory {}",
                    extensibilityDir.getAbsolutePath());
        }
    }

    // the class cache that holds ctClass
    private static final ClassPool _classPool =
        ClassPool.getDefault();
}
