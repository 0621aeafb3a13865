package com.prinevia.zdetection.api.v1.siteinsight;

import java.util.List;

/**
 * Receives the result of a URL scan (ZDetection.scanUrl, scanUrls) on the main thread.
 */
public interface UrlScanResultIF {
    void scannedUrl(List<String> safeUrls, List flaggedUrls);
}
