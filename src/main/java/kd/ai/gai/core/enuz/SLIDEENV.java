/*
 * Environments a Context can be created for; each context stores one.
 */
package kd.ai.gai.core.enuz;

public enum SLIDEENV {
    HTTP_API, API_MSERVICE, COSMIC_PC, SIDEBAR
}
