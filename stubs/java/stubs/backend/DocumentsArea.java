package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the backend's documents (part of the backend stand-in, see BackendServer): the standardised information
 * sheet of a plan it offers (mva/fis/<plan>, or by the sheet's id that the checkouts give, mva/fis/FIS-<plan>), made as a one-page PDF with the plan and the subscriber's number; a plan
 * it doesn't offer has none (404). It counts the sheets it has served.
 */
public final class DocumentsArea implements BackendServer.Area {

    public final List<String> served = new CopyOnWriteArrayList<>();

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        // the plans on offer (the account's among them, as its user data names it), by the plan or its sheet's id (FIS-<plan>)
        String plan = path.startsWith("mva/fis/") ? path.substring(8).replaceFirst("^FIS-", "") : "";
        if (!account.plans.containsKey(plan)) {
            return null;
        }
        served.add(plan);
        return BackendServer.file(pdf("Information sheet " + plan + " for " + account.msisdn), "application/pdf");
    }

    /** A one-page PDF showing this line of text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 12 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
