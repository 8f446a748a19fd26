/*
 * Parses a List reply of customer visits into VisitTaskDetail objects and a record count. Each
 * VisitCustomer start creates a new object with its id attribute, and the nested user, Customer,
 * sign-in, sign-out and isAssessment elements fill its fields. Each VisitCustomer end adds the
 * object to dailyPlanList. The shared dailyPlan field ties these listeners together, so every
 * child listener relies on the enclosing VisitCustomer start having run. There is no error-format
 * fallback here: a SAXException is rethrown as an unchecked exception.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.VisitTaskDetail;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VisitCustomerListParser extends DefaultHandler
{

    /**
     * The list is never cleared, so repeated parse calls on one instance keep appending to it.
     */
    private List<VisitTaskDetail> dailyPlanList = new ArrayList<VisitTaskDetail>();

    /**
     * The visit being filled. The user, Customer and time listeners all write into the object set
     * by the latest VisitCustomer start.
     */
    private VisitTaskDetail dailyPlan;

    /**
     * Starts at 605 and becomes 600 only when the List root element closes. It stays 605 for a
     * document that never reaches that closing tag.
     */
    public int RESULT_CODE = 605;

    /**
     * Holds the count stated in the recordTotal element. It is independent of how many
     * VisitCustomer elements are actually read.
     */
    public int total = 0;

    // 解析
    public List<VisitTaskDetail> parse(String xmlString)
    {
        // 根结点
        RootElement root = new RootElement("List");
        root.setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                RESULT_CODE = 600;
            }
        });

        Element elemTotal = root.getChild("recordTotal");
        if (elemTotal != null)
        {

            elemTotal.setEndTextElementListener(new EndTextElementListener()
            {
                public void end(String body)
                {
                    // The text must be a plain integer. For example, "25" gives 25, while an empty
                    // recordTotal element yields "" and throws NumberFormatException.
                    total = Integer.parseInt(body);
                }
            });
        }

        Element elemCustomers = root.getChild("VisitCustomer");
        if (elemCustomers != null)
        {
            elemCustomers.setStartElementListener(new StartElementListener()
            {
                public void start(Attributes attr)
                {
                    dailyPlan = new VisitTaskDetail();
                    // SAX getValue returns null when the id attribute is missing, so visitTaskId
                    // can be null.
                    dailyPlan.visitTaskId = attr.getValue("id");
                }
            });

            elemCustomers.setEndElementListener(new EndElementListener()
            {
                public void end()
                {
                    dailyPlanList.add(dailyPlan);
                }
            });

            Element elemUser = elemCustomers.getChild("user");
            if (elemUser != null)
            {
                elemUser.setStartElementListener(new StartElementListener()
                {
                    public void start(Attributes attr)
                    {
                        // The user id comes from the user element's own attribute, separate from
                        // the VisitCustomer id held in visitTaskId.
                        dailyPlan.userid = attr.getValue("id");
                    }
                });
                
                Element elemName = elemUser.getChild("userRealName");
                if (elemName != null)
                {
                    elemName.setEndTextElementListener(new EndTextElementListener()
                    {
                        public void end(String body)
                        {
                            dailyPlan.owner = body;
                        }
                    });
                }
                
                // elemName is reused for the three user children. Each getChild call names a
                // different path, so reassigning the variable does not disturb listeners already
                // registered.
                elemName = elemUser.getChild("userGrade");
                if(elemName != null){
                	 elemName.setEndTextElementListener(new EndTextElementListener()
                     {
                         public void end(String body)
                         {
                             dailyPlan.userGrade = body;
                         }
                     });
                }
                
                elemName = elemUser.getChild("userGradeName");
                if(elemName != null){
                	   elemName.setEndTextElementListener(new EndTextElementListener()
                     {
                         public void end(String body)
                         {
                             dailyPlan.userGradeName = body;
                         }
                     });
                }
                
            }

            Element elemTask = elemCustomers.getChild("Customer");
            if (elemTask != null)
            {
                elemTask.setStartElementListener(new StartElementListener()
                {
                    public void start(Attributes attr)
                    {
                        // customerId comes from the Customer element's attribute, and its cusName
                        // child is read separately below.
                        dailyPlan.customerId = attr.getValue("id");
                    }
                });

                Element elemName = elemTask.getChild("cusName");
                if (elemName != null)
                {
                    elemName.setEndTextElementListener(new EndTextElementListener()
                    {
                        public void end(String body)
                        {
                            dailyPlan.cusName = body;
                        }
                    });
                }
            }

            Element elemTime = elemCustomers.getChild("signInTime");
            if (elemTime != null)
            {
                elemTime.setEndTextElementListener(new EndTextElementListener()
                {
                    public void end(String body)
                    {
                        // The sign-in and sign-out times are stored as raw text, without date
                        // parsing.
                        dailyPlan.inTime = body;
                    }
                });
            }

            Element elemEndTime = elemCustomers.getChild("signOutTime");
            if (elemEndTime != null)
            {
                elemEndTime.setEndTextElementListener(new EndTextElementListener()
                {
                    public void end(String body)
                    {
                        dailyPlan.outTime = body;
                    }
                });
            }

            Element isAssessment = elemCustomers.getChild("isAssessment");
            if (isAssessment != null)
            {
                isAssessment.setEndTextElementListener(new EndTextElementListener()
                {
                    public void end(String body)
                    {
                        // isAssessment is kept as the literal element text, not converted to a
                        // boolean.
                        dailyPlan.isAssessment = body;
                    }
                });
            }

        }

        // 解析xml
        try
        {
            // A SAXException, including one caused by a root other than List, is wrapped in
            // RuntimeException, so the caller gets no return value. Visits added before the
            // failure remain in this instance's list.
            Xml.parse(xmlString, root.getContentHandler());

        }
        catch (SAXException e)
        {
            throw new RuntimeException(e);
        }
        return dailyPlanList;
    }
}
