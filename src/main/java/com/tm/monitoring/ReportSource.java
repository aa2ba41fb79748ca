package com.tm.monitoring;

/**
 * Describes a report by tag and version, with a builder that assembles it.
 */
public interface ReportSource {
    String getVersion();

    String getTag();

    ReportBuilder getBuilder();

    interface ReportBuilder {
        StringBuilder buildReport();
    }
}
