/*
 * Returns the ending "a" for FEMALE and "o" for anything else, null included.
 */
package com.welvetix.commons;

public class 	GenderText
{
	
public static String getSingularPronom(Gender gender)
	{
	String pronomString;
	if (Gender.FEMALE == gender )
		{
		pronomString = "a";
		}
	else
		{
		pronomString = "o";
		}
	return (pronomString);
	}
}
