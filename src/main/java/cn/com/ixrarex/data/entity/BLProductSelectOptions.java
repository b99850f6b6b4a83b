/*
 * Product filter options response: status and result strings plus a list of ResultInfo entries,
 * each holding link targets, property titles and brand groups. No accessors are declared.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BLProductSelectOptions extends BLEntity {
  @Expose
  private List<ResultInfo> resultInfo;
  @Expose 
  private String statusCode;
  @Expose
  private String resultMsg;
  @Expose
  private String resultCode;
  
  public class ResultInfo {
     @Expose
     private List<LinkMap> linkMap;
     @Expose
     private String chooseProps;
     @Expose
     private List<PropTitles> propTitles;
     @Expose
     private String code;
     @Expose
     private List<Props> props;
     @Expose
     private List<BrandLetters> brandLetters;
     
     public class LinkMap {
       @Expose
       private String categorySid;
       @Expose
       private String name;
     }
      
     public class PropTitles {
       @Expose
       private String code;
       @Expose
       private String name;
    }
     
     /**
      * Props and BrandLetters declare no fields. Decoding builds one empty instance per array
      * element and keeps none of its keys.
      */
     public class Props {
     }
     
     public class BrandLetters {
      }
  }
  
}
