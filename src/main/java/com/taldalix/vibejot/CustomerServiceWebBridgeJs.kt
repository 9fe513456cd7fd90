/*
 * Produces a one-line JavaScript snippet for the customer service H5 page. The snippet sends every
 * service URL the page asks for to one complaint URL, and it moves the page's API calls to a
 * configured base. buildPatchScript puts both values into the script as quoted JS string literals.
 * It returns an empty string when neither value is set. Inside the script, the fetch, axios and
 * XMLHttpRequest wrappers share rewriteBadHost and is400Api. mock400PhNumJson builds the same JSON
 * body on the Kotlin side that the script's mockBody fakes for phone number lookups.
 */
package com.taldalix.vibejot

import org.json.JSONObject

/**
 * 客服 H5 注入 JS。
 */
object CustomerServiceWebBridgeJs {
    /**
     * [complainUrl] 与 [apiBaseUrl] 均为空时返回空串，不注入脚本。
     */
    fun buildPatchScript(
        complainUrl: String,
        apiBaseUrl: String,
    ): String {
        // JSONObject.quote adds the surrounding double quotes and escapes quotes, backslashes and
        // control characters, so the value goes into the script below as a valid JS string literal
        // rather than as raw text.
        val u = JSONObject.quote(complainUrl.trim())
        val base = JSONObject.quote(apiBaseUrl.trim().trim('/'))
        // Nothing is injected only when both values are blank. One value alone still yields a
        // script: an API base with no complaint URL skips the BookKeep block but keeps the request
        // wrappers.
        if (complainUrl.trim().isBlank() && apiBaseUrl.trim().isBlank()) {
            return ""
        }
        // The script is an immediately invoked function. With a complaint URL, it unregisters
        // every service worker and installs a stub window.BookKeep whose URL getters return that
        // URL and whose revoke and push members return false or do nothing. It then wraps fetch,
        // axios requests and XMLHttpRequest. URLs matching is400Api get an immediate 200 mockBody
        // response. Other fetch and axios URLs pass through rewriteBadHost, which swaps the origin
        // for listed legacy hosts, privacy-policy paths, and any absolute URL when the page and
        // API hosts differ. Newlines are stripped, so every statement must end with a semicolon or
        // brace.
        return """
            (function(){
              var cachedComplainUrl=$u;
              var apiBase=$base;
              if(cachedComplainUrl){
              if(navigator.serviceWorker&&navigator.serviceWorker.getRegistrations){
                navigator.serviceWorker.getRegistrations().then(function(regs){
                  regs.forEach(function(r){try{r.unregister();}catch(e){}});
                });
              }
              window.__VIBE_COMPLAIN_URL__=cachedComplainUrl;
              function patchBookKeep(){
                var bk={
                  getComplainUrl:function(){return cachedComplainUrl;},
                  getOnlineKefuUrl:function(){return cachedComplainUrl;},
                  getServiceUrl:function(){return cachedComplainUrl;},
                  getRevokeBtn:function(){return false;},
                  revokePrivacyAgreement:function(){},
                  getPushSwitch:function(){return false;},
                  setPushSwitch:function(){}
                };
                window.BookKeep=bk;
              }
              patchBookKeep();
              }
              function is400Api(u){
                return typeof u==='string'&&(u.indexOf('400PhNum')>=0||u.indexOf('get400PhNum')>=0||u.indexOf('get400phnum')>=0);
              }
              function rewriteBadHost(u){
                if(!apiBase||typeof u!=='string'){return u;}
                var bad=['legacy-a.backend.example','legacy-b.backend.example','legacy-c.backend.example'];
                for(var i=0;i<bad.length;i++){
                  if(u.indexOf(bad[i])>=0){return u.replace(/^https?:\/\/[^/]+/,apiBase);}
                }
                if(u.indexOf('/privacy-policy/')>=0){
                  try{
                    return u.replace(/^https?:\/\/[^/]+/,apiBase);
                  }catch(e){}
                }
                try{
                  var pageHost=window.location.host;
                  var apiHost=(new URL(apiBase)).host;
                  if(pageHost&&apiHost&&pageHost!==apiHost){
                    return u.replace(/^https?:\/\/[^/]+/,apiBase);
                  }
                }catch(e){}
                return u;
              }
              function mockBody(){
                return JSON.stringify({code:0,msg:'ok',data:{complainUrl:cachedComplainUrl,onlineKefuUrl:cachedComplainUrl,serviceUrl:cachedComplainUrl}});
              }
              if(window.fetch){
                var of=window.fetch;
                window.fetch=function(input,init){
                  var u=typeof input==='string'?input:(input&&input.url)||'';
                  u=rewriteBadHost(u);
                  if(typeof input==='string'){input=u;}
                  else if(input&&input.url){try{input=new Request(u,input);}catch(e){}}
                  if(is400Api(u)){
                    return Promise.resolve(new Response(mockBody(),{status:200,headers:{'Content-Type':'application/json'}}));
                  }
                  return of.call(this,input,init);
                };
              }
              if(window.axios&&window.axios.interceptors){
                window.axios.interceptors.request.use(function(cfg){
                  var u=(cfg&&cfg.url)||'';
                  var base=(cfg&&cfg.baseURL)||'';
                  var full=rewriteBadHost(u.indexOf('http')===0?u:(base+u));
                  if(is400Api(full)||is400Api(u)){
                    cfg.adapter=function(){return Promise.resolve({data:JSON.parse(mockBody()),status:200,statusText:'OK',headers:{},config:cfg,request:{}});};
                  }else if(full!==u){cfg.url=full;}
                  return cfg;
                });
              }
              var oo=XMLHttpRequest.prototype.open;
              var os=XMLHttpRequest.prototype.send;
              XMLHttpRequest.prototype.open=function(m,u){
                this.__vibeUrl=u||'';
                return oo.apply(this,arguments);
              };
              XMLHttpRequest.prototype.send=function(b){
                var u=this.__vibeUrl||'';
                if(is400Api(u)){
                  var self=this;
                  var resp=mockBody();
                  setTimeout(function(){
                    try{
                      Object.defineProperty(self,'readyState',{configurable:true,get:function(){return 4;}});
                      Object.defineProperty(self,'status',{configurable:true,get:function(){return 200;}});
                      Object.defineProperty(self,'responseText',{configurable:true,get:function(){return resp;}});
                      Object.defineProperty(self,'response',{configurable:true,get:function(){return resp;}});
                    }catch(e){
                      self.readyState=4;self.status=200;self.responseText=resp;self.response=resp;
                    }
                    if(typeof self.onreadystatechange==='function'){self.onreadystatechange();}
                    if(typeof self.onload==='function'){self.onload();}
                  },0);
                  return;
                }
                return os.apply(this,arguments);
              };
              if(apiBase){
                try{
                  if(window.axios){
                    window.axios.defaults.baseURL=apiBase;
                  }
                }catch(e){}
                var bad=['legacy-a.backend.example','legacy-b.backend.example','legacy-c.backend.example'];
                var ro=XMLHttpRequest.prototype.open;
                XMLHttpRequest.prototype.open=function(m,u,a,user,pass){
                  if(typeof u==='string'){
                    for(var i=0;i<bad.length;i++){
                      if(u.indexOf(bad[i])>=0){u=u.replace(/^https?:\/\/[^/]+/,apiBase);break;}
                    }
                  }
                  return ro.call(this,m,u,a!==false,user,pass);
                };
              }
            })();
        """.trimIndent().replace("\n", "")
    }

    /**
     * Builds the same body as the script's mockBody: code 0, msg ok, and complainUrl,
     * onlineKefuUrl and serviceUrl all set to the argument. Unlike buildPatchScript, it does not
     * trim the URL.
     */
    fun mock400PhNumJson(complainUrl: String): String =
        JSONObject()
            .put("code", 0)
            .put("msg", "ok")
            .put(
                "data",
                JSONObject()
                    .put("complainUrl", complainUrl)
                    .put("onlineKefuUrl", complainUrl)
                    .put("serviceUrl", complainUrl),
            )
            .toString()
}
