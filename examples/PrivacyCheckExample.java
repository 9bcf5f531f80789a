/*
 * Runs the library end to end from the command line. The first argument names the output folder,
 * and every later argument names a file or folder to scan. One PrivacyCheck object is shared by
 * three passes in turn: check prints each finding with its mask, replace writes a masked copy for
 * each checked file, and getText prints the start of each file's text. The replace pass walks the
 * results returned by check, so it visits only the files that check reported.
 */
import java.io.File;
import java.util.Arrays;
import java.util.List;

import kpic.PrivacyCheck;
import kpic.model.CheckResult;
import kpic.model.FileList;
import kpic.model.FileResult;
import kpic.model.PatternMatcher;

/**
 * kpic 사용 예제: 파일(폴더)을 검사하고, 마스킹한 사본을 출력 폴더에 쓰고, 텍스트를 읽는다.
 *
 * <pre>
 * java -cp "target/classes:target/dependency/*" -Dkpic.pattern=KPIC/pattern \
 *     examples/PrivacyCheckExample.java 출력폴더 파일또는폴더...
 * </pre>
 */
public class PrivacyCheckExample {

    public static void main(String[] args) throws Exception {
        // At least the output folder must be given, or args[0] throws; the remaining arguments
        // become the list of paths.
        String outDir = args[0];
        List<String> paths = Arrays.asList(args).subList(1, args.length);
        new File(outDir).mkdirs();

        // Copies are named masked_ plus the base name plus _kpic plus the extension. As the tests
        // show for this flag, false leaves the source files in place after copying.
        PrivacyCheck checker = new PrivacyCheck(outDir, "masked_", "_kpic", false);

        System.out.println("== check");
        List<FileResult> checked = checker.check(paths, false);
        for (FileResult result : checked) {
            System.out.println(result.getFile() + " valid=" + result.isValid() + " count=" + result.getCheckCount() + etc(result));
            if (result.getCheckResultList() != null) {
                for (CheckResult found : result.getCheckResultList()) {
                    // Page is set only for PDF findings and the record position only for HWP 5
                    // findings. Both count from 1, so a zero means the tag does not apply and is
                    // left out.
                    System.out.println("  " + found.getSearchWord() + " -> " + found.getReplaceWord()
                            + (found.getPage() > 0 ? " (page " + found.getPage() + ")" : "")
                            + (found.getPos() > 0 ? " (record " + found.getPos() + ")" : ""));
                }
            }
        }

        System.out.println("== replace");
        for (FileResult each : checked) {
            // 파일마다 새 matcher 를 써서 건수가 파일별로 나오게 한다
            PatternMatcher pm = new PatternMatcher();
            pm.load();
            FileList list = new FileList();
            list.addFile(each.getFile().getPath(), false);
            checker.replaceList(list, pm);
            for (FileResult result : list.getFileResults()) {
                System.out.println(result.getFile() + " valid=" + result.isValid() + " replaced=" + result.getReplacedCount()
                        + " copy=" + new File(outDir, checker.getReplaceFilename(result.getFile().getName())) + etc(result));
            }
        }

        System.out.println("== getText");
        for (String path : paths) {
            for (FileResult result : checker.getText(path, false)) {
                // Runs of whitespace are folded to one space so the 60-character preview stays on
                // one line; a null text prints as empty.
                String text = result.getText() == null ? "" : result.getText().replaceAll("\\s+", " ");
                System.out.println(result.getFile() + " valid=" + result.isValid() + " text=" + text.substring(0, Math.min(60, text.length())) + etc(result));
            }
        }
    }

    /**
     * Appends the etc message, if there is one, to a printed line.
     */
    static String etc(FileResult result) {
        return result.getEtc() == null ? "" : " etc=" + result.getEtc();
    }
}
