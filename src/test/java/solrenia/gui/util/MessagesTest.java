package solrenia.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import solrenia.app.SolreNia;

/**
 * The two language bundles against the keys the program asks Messages for.
 */
public class MessagesTest {

	/** Keys the code passes to Messages.getString through a variable (MainWindow's menu). */
	private static final List<String> DYNAMIC_KEYS = Arrays.asList("GUIText.MainWindowListMenuText",
			"GUIText.MainWindowLanguageMenuText", "GUIText.MainWindowLanguageEnglishText",
			"GUIText.MainWindowLanguageGermanText");

	private static final ResourceBundle EN = ResourceBundle.getBundle("solrenia.gui.languages.solrenia_en");
	private static final ResourceBundle DE = ResourceBundle.getBundle("solrenia.gui.languages.solrenia_de");

	@Test
	public void everyUsedKeyIsInBothBundles() throws Exception {
		// Only string literals match. Keys passed through a variable are missed, hence
		// DYNAMIC_KEYS.
		Pattern call = Pattern.compile("Messages\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]+)\"\\s*\\)");
		Set<String> used = new TreeSet<String>(DYNAMIC_KEYS);
		// The path is relative to the working directory, so the test must run from the project
		// root.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find())
					used.add(m.group(1));
			}
		}
		// A broken pattern or the wrong directory would find few keys and let the missing check
		// pass on nothing.
		assertTrue(used.size() > 300, "scan found only " + used.size() + " keys");
		List<String> missing = new ArrayList<String>();
		for (String key : used) {
			if (!EN.containsKey(key))
				missing.add("en: " + key);
			if (!DE.containsKey(key))
				missing.add("de: " + key);
		}
		assertEquals(new ArrayList<String>(), missing);
		// Both bundles hold the same keys, including keys no code uses.
		assertEquals(EN.keySet(), DE.keySet());
	}

	@Test
	public void languageSelectsBundleAndSearchTextsMatchConstraintTexts() {
		// Restored in finally so later tests keep the configured language.
		String before = SolreNia.getConfiguration().getProperty("language");
		try {
			for (String language : new String[] {"en", "de"}) {
				SolreNia.getConfiguration().setProperty("language", language);
				ResourceBundle expected = language.equals("en") ? EN : DE;
				// Messages must follow a language change at once, without a restart.
				assertEquals(expected.getString("MAP.Person.Name"), Messages.getString("MAP.Person.Name"));
				// The search line offers these texts and maps them back through the DBConstraint keys.
				assertEquals(1, ExtensibleSearchControl.getConjunction(
						Messages.getString("GUIText.ExtensibleSearchControlAndText")), language);
				assertEquals(2, ExtensibleSearchControl.getConjunction(
						Messages.getString("GUIText.ExtensibleSearchControlOrText")), language);
				// Typed into a filter line and compared, so it must be one plain word.
				assertTrue(Messages.getString("ProviderText.PresentationTableProviderIsCanceledText")
						.matches("\\p{L}+"), language);
			}
			// German letters are stored as escapes and must come back as the letters.
			assertEquals("Straße", Messages.getString("MAP.Person.Street"));
		} finally {
			SolreNia.getConfiguration().setProperty("language", before);
		}
	}
}
