/*
 * Runs the same URL resolution as UrlResolverActivity under a separate activity class.
 */
package com.jalsalio.mvvm.urlResolver;

public class FilePodioUrlResolverActivity extends UrlResolverActivity {
   
}
