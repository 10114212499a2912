/*
 * Two-valued gender that GenderText turns into a one-letter word ending.
 */
package com.welvetix.commons;

/**
 * Genero - Masculino ou Feminino
 *
 */
public enum		Gender
	{
	MALE,
	FEMALE;
	}
