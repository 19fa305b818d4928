package com.selrelio.selrelio;

/**
 * Adapter type of the music list field; MusicActivity lists its songs through an ArrayAdapter.
 */
public class musicAdapter {
}
