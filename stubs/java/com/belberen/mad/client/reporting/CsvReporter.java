// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client.reporting;

import com.belberen.mad.client.Attribute;
import com.belberen.mad.client.MadName;
import com.belberen.mad.client.Probe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes probe values as CSV: one line per report to {@code <directory>/<probe name>-<yyyyMMdd>.csv}
 * (header line "time,&lt;attribute names&gt;" when the file is new). Purging removes files not
 * written for longer than the purge age (only .csv files unless purgeAll), moving them to the
 * archive directory when one is set; archived files older than the archive age are deleted.
 * $NAME and ${NAME} in directories are replaced by environment variables.
 */
public class CsvReporter {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private final Path _directory;
    private final long _purgeAge;
    private final boolean _purgeAll;
    final long _purgePeriod;
    final long _purgeDelay;
    private final Path _archiveDirectory;
    private final long _archiveAge;

    private CsvReporter(Builder b) {
        _directory = Paths.get(expand(b._directory));
        _purgeAge = b._purgeAge;
        _purgeAll = b._purgeAll;
        _purgePeriod = b._purgePeriod;
        _purgeDelay = b._purgeDelay;
        _archiveDirectory = b._archiveDirectory == null ? null : Paths.get(expand(b._archiveDirectory));
        _archiveAge = b._archiveAge;
    }

    public static Builder builder(String directory) {
        return new Builder(directory);
    }

    void report(MadName name, Probe probe, long now) throws IOException {
        Files.createDirectories(_directory);
        Path file = _directory.resolve(name.toString().replaceAll("[^\\w.-]", "_") + "-"
                + DAY.format(Instant.ofEpochMilli(now)) + ".csv");
        StringBuilder sb = new StringBuilder();
        if (!Files.exists(file)) {
            sb.append("time");
            for (Attribute attribute : probe.getAttributes()) {
                sb.append(',').append(attribute.getName());
            }
            sb.append('\n');
        }
        sb.append(TIME.format(Instant.ofEpochMilli(now)));
        for (Attribute attribute : probe.getAttributes()) {
            sb.append(',').append(csv(attribute.getValue()));
        }
        sb.append('\n');
        Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    void purge(long now) throws IOException {
        purge(_directory, _purgeAge, !_purgeAll, _archiveDirectory, now);
        if (_archiveDirectory != null && _archiveAge > 0) {
            purge(_archiveDirectory, _archiveAge, false, null, now);
        }
    }

    private static void purge(Path directory, long age, boolean csvOnly, Path archive, long now) throws IOException {
        if (age <= 0 || !Files.isDirectory(directory)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
            for (Path file : files) {
                if (Files.isRegularFile(file) && (!csvOnly || file.toString().endsWith(".csv"))
                        && now - Files.getLastModifiedTime(file).toMillis() > age) {
                    if (archive != null) {
                        Files.createDirectories(archive);
                        Files.move(file, archive.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    }
                    else {
                        Files.delete(file);
                    }
                }
            }
        }
    }

    private static String csv(Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value);
        return value instanceof Number || !text.matches("(?s).*[,\"\r\n].*") ? text
                : '"' + text.replace("\"", "\"\"") + '"';
    }

    private static String expand(String path) {
        Matcher m = Pattern.compile("\\$\\{?(\\w+)\\}?").matcher(path);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = System.getenv(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Without purging settings nothing is purged.
     */
    public static class Builder {
        private final String _directory;
        private long _purgeAge;
        private boolean _purgeAll;
        private long _purgePeriod;
        private long _purgeDelay;
        private String _archiveDirectory;
        private long _archiveAge;

        Builder(String directory) {
            _directory = directory;
        }

        /**
         * Files not written for longer than this are purged.
         */
        public Builder purging(long age, TimeUnit unit) {
            _purgeAge = unit.toMillis(age);
            return this;
        }

        /**
         * Purge every file of the directory, not only .csv files.
         */
        public Builder purgeAll(boolean all) {
            _purgeAll = all;
            return this;
        }

        /**
         * Purging runs every period, the first time after the delay.
         */
        public Builder purgePeriod(long period, TimeUnit unit, long delay, TimeUnit delayUnit) {
            _purgePeriod = unit.toMillis(period);
            _purgeDelay = delayUnit.toMillis(delay);
            return this;
        }

        /**
         * Purged files are moved here instead of deleted; null deletes them.
         */
        public Builder archiving(String directory) {
            _archiveDirectory = directory;
            return this;
        }

        public Builder archivingPurge(long age, TimeUnit unit) {
            _archiveAge = unit.toMillis(age);
            return this;
        }

        public CsvReporter build() {
            return new CsvReporter(this);
        }
    }
}
