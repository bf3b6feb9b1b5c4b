// Stand-in for a page-change listener as the merged code declares it (ViewPager.OnPageChangeListener-like; the offset-pixels argument is dropped).
package pager

interface PageListener {
    fun onStateChanged(state: Int)
    fun onItemSelected(position: Int)
    fun onScrolled(position: Int, offset: Float)
}
