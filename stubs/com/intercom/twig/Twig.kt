// Stand-in for the maker's logging library, which no registry here serves: the project's files only
// hold a Twig that LumberMill hands out, and call nothing on it.
package com.intercom.twig

class Twig
