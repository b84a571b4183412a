/*
 * Single callback for observers that must react to a change of language.
 */
package cw.cex.integrate;

/**
 * 语言改变的监听。
 */
public interface ILanguageChanged {
	void languageChanaged();
}
