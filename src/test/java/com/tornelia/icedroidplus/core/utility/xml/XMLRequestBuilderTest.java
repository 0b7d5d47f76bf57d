package com.tornelia.icedroidplus.core.utility.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLRequestBuilderTest {
    @Test
    public void wrapsTagsInResRequestWithoutProlog() {
        String xml = new XMLRequestBuilder()
                .writeTag(XMLRequestBuilder.GUEST_ID, "42")
                .startTag("Items").writeTag(XMLRequestBuilder.ITEM, "a<b").endTag("Items")
                .endDocument().toString();
        assertEquals("<ResRequest><GuestId>42</GuestId><Items><item>a&lt;b</item></Items></ResRequest>", xml);
    }
}
