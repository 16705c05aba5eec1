/*
 * Builds the end-user licence text that the UI shows, as one HTML string chosen by the package
 * name it is given. A single static method matches that package name against five fixed
 * identifiers; each match yields its own markup, and any other name gets a generic template. Four
 * of the six templates splice in the caller's app name, in its given and upper-cased forms, and
 * the licence URL. One branch also reads a second URL from string resources through the Context.
 * Nothing is cached or shared between calls, so every call rebuilds the whole string from its
 * literals.
 */
package com.bratenor.ui.base;

import android.content.Context;

import com.wefiuilibs.R;

/**
 * Has no fields other than constants and no instance methods, and is package-private, so only code
 * in com.bratenor.ui.base can reach the builder below; callers use it statically and never need an
 * instance.
 */
class WeFiEulaText {

    /**
     * Package identifiers compared against packageName by the switch. They must stay compile-time
     * constants, because Java only accepts constant expressions as string case labels; turning one
     * into a value read at runtime would stop the switch from compiling. Matching is exact and
     * case-sensitive, so an identifier with any suffix, such as this one followed by ".debug",
     * does not hit its case and falls through to the generic template.
     */
    private static final String CONFIG_AMERICAN_BROADBAND = "com.bratenor.americanbroadband";
    /**
     * Selects the Spanish-language fragment, whose wording is fixed and does not change with the
     * app name or licence URL passed in.
     */
    private static final String CONFIG_WAYFREE = "com.bratenor.wayfree";
    /**
     * Selects a fully fixed English template; like the Spanish one, it ignores appName and
     * eulaUrl, so renaming the app has no effect on the text shown for this package.
     */
    private static final String CONFIG_QLINK_WIRELESS = "com.bratenor.qlink";
    /**
     * Selects the only template that needs the Context, because it shows a second licence URL
     * taken from string resources next to eulaUrl.
     */
    private static final String CONFIG_ACCESS_WIRELESS = "com.bratenor.access.wireless";
    /**
     * Selects a template that shows eulaUrl as both the link target and the visible link text.
     */
    private static final String CONFIG_AIRVOICE = "com.bratenor.airvoice";

    /**
     * Returns the licence HTML for packageName, substituting appName and eulaUrl where the chosen
     * template has slots for them. appName is dereferenced before the switch, so a null appName
     * throws NullPointerException for every package, even those whose text never uses it. A null
     * packageName also throws, since a string switch calls hashCode on its selector. eulaUrl is
     * only concatenated, so a null URL becomes the literal text "null". context is read only in
     * the CONFIG_ACCESS_WIRELESS branch, so other packages never touch it.
     */
    static String getHtmlString(Context context, String packageName, String appName, String eulaUrl)
    {
        // Declared without a value; Java's definite-assignment check accepts the return at the end
        // only because every case, default included, assigns this before its break. Removing the
        // default branch would make the method fail to compile.
        String htmlString;
        // Upper-case form of the app name, used in the capitalised clauses
        String upperAppName = appName.toUpperCase();
        // Each branch builds its complete document independently and no fragments are shared, so a
        // clause changed in one template has to be edited by hand in every other template that
        // carries the same wording. The four Word-style templates repeat the same head, style
        // block and opening clauses almost word for word.
        switch (packageName) {
            // Produces a bare fragment of div, heading, paragraph and list elements with inline
            // styles and no html, head or body wrapper, unlike every other branch, which returns a
            // whole document. upperAppName was already computed above but is not used here.
            case CONFIG_WAYFREE:
                htmlString = "<div data-mesh-id=\"ContainerwqzxginlineContent-gridContainer\" data-testid=\"mesh-container-content\">" +
"<div id=\"comp-k6r9us3z\" class=\"_1Z_nJ\" data-testid=\"richTextElement\"><h1 class=\"font_0\" style=\"font-size:41px\"><span " +
"style=\"color:#484343;\"><span style=\"font-family:avenir-lt-w01_85-heavy1475544,sans-serif\"><span " +
"style=\"font-weight:bold\"><span style=\"font-size:41px\">Términos y Condiciones</span></span></span></span></h1>" +
"</div><div id=\"comp-k6ra3ulh\" class=\"_1Z_nJ\" data-testid=\"richTextElement\"><h2 class=\"font_2\" " +
"style=\"font-size:26px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span " +
"style=\"font-size:26px\"><span style=\"font-weight:bold\"><span style=\"font-family:avenir-lt-w01_35" +
"-light1475496,sans-serif\">Aviso importante</span></span></span></span></span></h2>\n\n<p class=\"font_8\" style=" +
"\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:avenir-lt" +
"-w01_35-light1475496,sans-serif\">Este acuerdo de licencia de usuario final (EULA, por sus siglas " +
"en inglés) y la Política de privacidad (Política de privacidad) (conjuntamente con los Términos y Condiciones) " +
"constituyen el acuerdo legal entre Usted (Usted o Su) y OPENROAM (el Servicio). Lea este EULA y la Política de " +
"privacidad detenidamente. Si no acepta los Términos y Condiciones, no permitiremos el acceso al Servicio y el proceso " +
"de registro se interrumpirá inmediatamente. Al registrarse y usar el Servicio, acepta estar legalmente obligado por " +
"los Términos y Condiciones.</span></span></span></p>\n\n<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color" +
":#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">" +
"<span class=\"wixGuard\">\u200b</span></span></span></span></p>\n\n<h3 class=\"font_3\" style=\"font-size:26px\">" +
"<span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-weight:bold\">" +
"<span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Términos acordados</span></span>" +
"</span></span></h3>\n\n<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span " +
"style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">1. Acuse " +
"de recibo y consentimiento</span></span></span></p>\n\n<ol class=\"font_8\" style=\"font-family:avenir-lt-w01_35-light1475496," +
" sans-serif;font-style:italic;color:rgb(0, 0, 0);font-size:15px\">\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:" +
"15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-" +
"light1475496,sans-serif\">Usted reconoce que los Términos y Condiciones (incluidas las enmiendas realizadas de vez " +
"en cuando) se aplican al uso del Servicio (incluyendo cualquier actualización futura que se le haga) por parte de Usted." +
"</span></span></span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\">" +
"<span style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Usted reconoce y " +
"acepta que, previo consentimiento por escrito de OPENROAM, podemos modificar los Términos y Condiciones en cualquier momento. " +
"Se le informará de todos los cambios (si hubiera alguno) por medio de un enlace en la página de inicio de sesión del Servicio. " +
"Será necesario que Usted lea y acepte cualquier cambio para continuar usando el Servicio.</span></span></span></p>\n\t</li>\n\t" +
"<li>\n\t<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span " +
"style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Usted deberá haber obtenido permiso del propietario de " +
"cualquier ordenador, tableta, teléfono móvil, smartphone u otro dispositivo electrónico (Dispositivo) que Usted " +
"utilice para acceder al Servicio (y que no sea de su propiedad) para utilizar el Servicio. Al aceptar los Términos y " +
"Condiciones, Usted acepta la responsabilidad por el uso del Servicio en cualquier Dispositivo sea o no de su propiedad. " +
"Usted acepta que su proveedor de servicios podría cobrarle por el acceso a Internet a través del dispositivo.</span></span>" +
"</span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=" +
"\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Usted reconoce y acepta " +
"que las transmisiones por internet nunca son completamente privadas ni seguras y que cualquier información que Usted " +
"envíe usando el Servicio podría ser leída o interceptada por otra persona incluso si hay una notificación especial de " +
"que una transmisión determinada está cifrada.</span></span></span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" " +
"style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span " +
"style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Usted reconoce que internet " +
"es independiente del Servicio y que los sitios web a los que Usted acceda a través del " +
"Servicio no están bajo Nuestro control y que no somos responsables por ello y que no avalamos " +
"su contenido ni políticas de privacidad (si las tuvieren). Usted se compromete a " +
"usar Su propio discernimiento con respecto a la interacción con cualquiera de dichos sitios " +
"web incluyendo la adquisición de productos o servicios a los que se pueda acceder a través de estos.</span>" +
"</span></span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"" +
"><span style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Usted " +
"reconoce y acepta que todos los derechos de propiedad intelectual del Servicio (y su tecnología subyacente) " +
"nos pertenecen a Nosotros y/o a nuestros licenciantes y/o a nuestro proveedor de servicios, y que Usted no tiene " +
"derechos sobre el Servicio excepto por el derecho no exclusivo e intransferible de usarlo de conformidad con los " +
"Términos y Condiciones.</span></span></span><br>\n\t&nbsp;</p>\n\t</li>\n</ol>\n\n<p class=\"font_8\" " +
"style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:avenir-" +
"lt-w01_35-light1475496,sans-serif\">2. Prestación del Servicio</span></span></span></p>\n\n<p class=\"font_8\" " +
"style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-" +
"family:avenir-lt-w01_35-light1475496,sans-serif\">Como retribución a la aceptación por Su parte de los Términos y " +
"Condiciones, acordamos prestarle el Servicio hasta el momento en que terminemos la prestación del Servicio para Usted." +
" Usted puede dejar de usar el Servicio y Nosotros podemos dejar de proveer el Servicio en cualquier momento.</span>" +
"</span></span><br>\n&nbsp;</p>\n\n<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span s" +
"tyle=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">3. Uso aceptable</span" +
"></span></span></p>\n\n<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=" +
"\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Usted acepta que usará " +
"el Servicio de conformidad con los Términos y Condiciones y que no usará (y procurará que ninguna persona que use " +
"Su Dispositivo use) el Servicio con fines comerciales, ilegales, inmorales o malintencionados, y mientras use el " +
"Servicio ni Usted (ni ninguna persona que use Su Dispositivo):</span></span></span></p>\n\n<ol class=\"font_8\" " +
"style=\"font-family:avenir-lt-w01_35-light1475496, sans-serif;font-style:italic;color:rgb(0, 0, 0);font-size:15px\">" +
"\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\">" +
"<span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Introducir cualquier código, virus o datos " +
"perjudiciales para el Servicio o cualquier sistema operativo; o</span></span></span></p>\n\t</li>\n\t<li>\n\t<p " +
"class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span " +
"style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Transmitir, almacenar, publicar o cargar cualquier " +
"material electrónico que pueda ocasionar daños o limitar la funcionalidad de cualquier equipo de telecomunicaciones " +
"o cualquier software o hardware de ordenador; o</span></span></span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" " +
"style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span " +
"style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Infringir cualquier derecho de propiedad " +
"intelectual que nos pertenezca a Nosotros o a terceros; o</span></span></span></p>\n\t</li>\n\t<li>\n\t<p " +
"class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\">" +
"<span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Enviar, recibir, publicar, distribuir, " +
"transmitir, cargar o descargar cualquier material que sea ofensivo, abusivo, difamatorio, indecente, obsceno, " +
"ilegal; u objetable de otro modo; o</span></span></span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" " +
"style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span " +
"style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Invadir la privacidad u ocasionar " +
"molestias o ansiedad o enviar cualquier correspondencia no solicitada a cualquier otra persona.</span>" +
"</span></span><br>\n\t&nbsp;</p>\n\t</li>\n</ol>\n\n<p class=\"font_8\" style=\"font-size:15px\"><span " +
"style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-" +
"light1475496,sans-serif\">4. Limitaciones y exclusiones</span></span></span></p>\n\n<ol class=\"font_8\" " +
"style=\"font-family:avenir-lt-w01_35-light1475496, sans-serif;font-style:italic;color:rgb(0, 0, 0);font-size:15px\">" +
"\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-" +
"style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">El Servicio se le presta " +
"“tal cual” y “según esté disponible” y por lo tanto todas las garantías, condiciones y otros términos " +
"implícitos en la ley o en el derecho común están, en la mayor medida que la ley lo permita, excluidos de " +
"estos Términos y Condiciones.</span></span></span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" style=\"font-" +
"size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:" +
"avenir-lt-w01_35-light1475496,sans-serif\">A excepción de lo previsto en la cláusula 4(iv), no somos " +
"responsables ante Usted por ninguna pérdida (directa, indirecta o consecuente) ocasionada por fallos, " +
"errores, retrasos o interrupciones del Servicio, en el Servicio o al Servicio.</span></span></span></p>" +
"\n\t</li>\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span " +
"style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">A excepción " +
"de lo previsto en la cláusula 4(iv), no somos responsables ante Usted si un tercero obtiene acceso a " +
"su conexión al Servicio o a Su Dispositivo y destruye o daña cualquier dato o información que Usted tenga " +
"o información sobre Usted que Nosotros tengamos.</span></span></span></p>\n\t</li>\n\t<li>\n\t<p " +
"class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span " +
"style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">Ninguna parte de los Términos y Condiciones " +
"limitará ni excluirá Nuestra responsabilidad ante (a) la muerte o lesiones personales que ocurran como consecuencia" +
" de Nuestra negligencia, (b) fraude o tergiversación fraudulenta o (c) cualquier otra responsabilidad que no pueda " +
"ser excluida por ley.</span></span></span><br>\n\t&nbsp;</p>\n\t</li>\n</ol>\n\n<p class=\"font_8\" style=\"font" +
"-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:avenir-" +
"lt-w01_35-light1475496,sans-serif\">5. General</span></span></span></p>\n\n<ol class=\"font_8\" style=\"font-family" +
":avenir-lt-w01_35-light1475496, sans-serif;font-style:italic;color:rgb(0, 0, 0);font-size:15px\">\n\t<li>\n\t<p class" +
"=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"f" +
"ont-family:avenir-lt-w01_35-light1475496,sans-serif\">Los Términos y Condiciones constituyen la totalidad del acuerdo" +
" entre Usted y Nosotros en cuanto a la prestación del Servicio y estos (así como cualquier controversia o demanda que se" +
" desprenda de los mismos) se rigen e interpretan de conformidad con las leyes de Inglaterra y Gales o Escocia y las Cortes de " +
"Inglaterra y Gales o Escocia tendrán jurisdicción exclusiva para resolver cualquier controversia o demanda que se desprenda o se " +
"relacione con estos.</span></span></span></p>\n\t</li>\n\t<li>\n\t<p class=\"font_8\" style=\"font-size:15px\">" +
"<span style=\"color:#000000;\"><span style=\"font-style:italic\"><span style=\"font-family:avenir-lt-w01_35-" +
"light1475496,sans-serif\">Cualquier notificación de nuestra parte le será enviada por correo tradicional o " +
"por correo electrónico a la dirección postal o electrónica que Usted nos haya proporcionado. Cualquier notificación " +
"de su parte puede enviarse por correo tradicional a 00000000 o por correcto electrónico a <object height=\"0\">" +
"<a href=\"mailto:no-reply@openroam.example\">no-reply@openroam.example</a></object>.</span></span></span><br>\n\t&nbsp;</p>\n\t" +
"</li>\n</ol>\n\n<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style" +
":italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\">version 6.0</span></span></span></p>" +
"\n\n<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style:italic\">" +
"<span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\"><span class=\"wixGuard\">\u200b</span></span></span>" +
"</span></p>\n\n<p class=\"font_8\" style=\"font-size:15px\"><span style=\"color:#000000;\"><span style=\"font-style" +
":italic\"><span style=\"font-family:avenir-lt-w01_35-light1475496,sans-serif\"><span class=\"wixGuard\">\u200b" +
"</span></span></span></span></p></div></div>";
                // Without this break, control would fall into the next case and replace the
                // Spanish fragment with a different template, so every case must end in one.
                break;
            // Produces a Word-style document whose closing paragraph links to eulaUrl under the
            // fixed label "terms and conditions" instead of showing the URL itself.
            case CONFIG_AMERICAN_BROADBAND:
                // The upper-cased name goes into the bold all-caps notice and the given form into
                // the party and definition paragraph, each inside SpellE spans. For example,
                // appName "Demo Net" gives "BY INSTALLING OR USING THE DEMO NET SOFTWARE" in the
                // notice and "Demo Net Software" later. The mso style rules sit inside conditional
                // comments, which an ordinary HTML parser reads as plain comments and skips, so
                // only the elements in the body affect rendering.
                htmlString = "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"\nxmlns:o=\"urn:schemas-microsoft-com:office:office\"\nxmlns:w=\"urn:schemas-microsoft-com:office:word\"\nxmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\"\nxmlns=\"http://www.w3.org/TR/REC-html40\">\n\n<head>\n<meta http-equiv=Content-Type content=\"text/html; charset=windows-1252\">\n<link rel=File-List href=\"wefi_license_agreement_files/filelist.xml\">\n<style>\n</style>\n<!--[if gte mso 10]>\n<style>\n /* Style Definitions */\n table.MsoNormalTable\n\t{mso-style-name:\"Table Normal\";\n\tmso-tstyle-rowband-size:0;\n\tmso-tstyle-colband-size:0;\n\tmso-style-noshow:yes;\n\tmso-style-priority:99;\n\tmso-style-parent:\"\";\n\tmso-padding-alt:0in 5.4pt 0in 5.4pt;\n\tmso-para-margin:0in;\n\tmso-para-margin-bottom:.0001pt;\n\tmso-pagination:widow-orphan;\n\tfont-size:10.0pt;\n\tfont-family:\"Calibri\",\"sans-serif\";\n\tmso-ascii-font-family:Calibri;\n\tmso-ascii-theme-font:minor-latin;\n\tmso-hansi-font-family:Calibri;\n\tmso-hansi-theme-font:minor-latin;}\n</style>\n<![endif]--><!--[if gte mso 9]><xml>\n <o:shapedefaults v:ext=\"edit\" spidmax=\"1026\"/>\n</xml><![endif]--><!--[if gte mso 9]><xml>\n <o:shapelayout v:ext=\"edit\">\n  <o:idmap v:ext=\"edit\" data=\"1\"/>\n </o:shapelayout></xml><![endif]-->\n</head>\n\n<body lang=EN-US link=blue vlink=purple style='tab-interval:.5in'>\n\n<div class=WordSection1>\n\n<p class=MsoNormal><a name=\"_DV_M0\"></a> End User License Agreement (\"EULA\") </p>\n\n<p class=MsoNormal><a name=\"_DV_M1\"></a><b>IMPORTANT - PLEASE READ THE TERMS OF THIS SOFTWARE LICENSE AGREEMENT (&quot;AGREEMENT&quot;) CAREFULLY. BY INSTALLING OR USING THE "
                        + upperAppName
                        + " SOFTWARE, (1) YOU ACKNOWLEDGE THAT YOU AGREE TO BE BOUND BY THIS AGREEMENT, AND (2) YOU REPRESENT THAT YOU HAVE THE AUTHORITY TO ENTER INTO THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL TERMS AND CONDITIONS OF THIS AGREEMENT YOU SHOULD DISCONTINUE THE DOWNLOAD AND USE OF THE "
                        + upperAppName
                        + " SOFTWARE.<o:p></o:p></b></p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>This Agreement is a legal agreement between you, the end user (&quot;End User&quot; or &quot;you&quot;) and <span\nclass=SpellE>"
                        + appName + "</span>, LLC., located at <span class=SpellE>" + appName
                        + "</span>  100 Example Street, Suite 1, Springfield, ZZ 00000 (&quot;<span class=SpellE>" + appName
                        + "</span>&quot;,\n&quot;us&quot;, &quot;we&quot; or &quot;our&quot;), for <span class=SpellE>"
                        + appName + "</span> Software, which includes computer software, including <span class=SpellE>" + appName
                        + "</span> Software (as defined below) and &quot;online&quot; or electronic documentation\n(collectively, the &quot;<span class=SpellE>"
                        + appName + "</span> Software&quot;). By downloading or using the <span class=SpellE>" + appName
                        + "</span> Software you agree to be bound by the terms of this Agreement. If you do not agree to the terms and conditions of this Agreement, do not download or use the <span class=SpellE>"
                        + appName
                        + "</span> Software.</p><p class=MsoNormal><a name=\"_DV_M3\"></a>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>License - Subject to the terms of this Agreement.</p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>follow this link for full license agreement: </a><a href=\" "
                        + eulaUrl + "\">terms and conditions</a></p>\n\n</div>\n\n</body>\n\n</html>\n";
                // Ends the branch so the next case cannot overwrite this template.
                break;
            // Produces text in which every name and link is fixed in the literal: no appName,
            // upperAppName, eulaUrl or context appears, so this package's output is the same for
            // any arguments.
            case CONFIG_QLINK_WIRELESS:
                // Assembled from short indented lines joined with +, each ending in a newline; the
                // indentation only makes the output easier to read, because HTML rendering
                // collapses that whitespace. The closing link points at a target fixed inside the
                // literal, so changing the URL for this package means editing this string rather
                // than the argument.
                htmlString = "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"xmlns:o=\"urn:schemas-microsoft-com:office:office\"xmlns:w=\"urn:schemas-microsoft-com:office:word\"xmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\"xmlns=\"http://www.w3.org/TR/REC-html40\">\n"
                        +
                        "   <head>\n" +
                        "      <meta http-equiv=Content-Type content=\"text/html; charset=windows-1252\">\n" +
                        "      <link rel=File-List href=\"wefi_license_agreement_files/filelist.xml\">\n" +
                        "      <style>\\n</style>\n" +
                        "   </head>\n" +
                        "   <body lang=EN-US link=blue vlink=purple style='tab-interval:.5in'>\n" +
                        "      <div class=WordSection1>\n" +
                        "         <p class=MsoNormal><a name=\"_DV_M0\"></a> End User License Agreement (\"EULA\") </p>\n" +
                        "         <p class=MsoNormal>\n" +
                        "            <a name=\"_DV_M1\"></a>\n" +
                        "            <b>\n" +
                        "               IMPORTANT - PLEASE READ THE TERMS OF THIS SOFTWARE LICENSE AGREEMENT (&quot;AGREEMENT&quot;) CAREFULLY. BY INSTALLING OR USING THE NORTHWIND MOBILE CO. SOFTWARE, (1) YOU ACKNOWLEDGE THAT YOU AGREE TO BE BOUND BY THIS AGREEMENT, AND (2) YOU REPRESENT THAT YOU HAVE THE AUTHORITY TO ENTER INTO THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL TERMS AND CONDITIONS OF THIS AGREEMENT YOU SHOULD DISCONTINUE THE DOWNLOAD AND USE OF THE NORTHWIND MOBILE CO. SOFTWARE.\n" +
                        "               <o:p></o:p>\n" +
                        "            </b>\n" +
                        "         </p>\n" +
                        "         <p class=MsoNormal><a name=\"_DV_M2\"></a>This Agreement is a legal agreement between you, the end user (&quot;End User&quot; or &quot;you&quot;) and <span class=SpellE>Northwind Mobile Co.</span>, located at <span class=SpellE>500 Example Plaza, Suite 2, Springfield, ZZ 00000  (&quot;<span class=SpellE>Northwind Mobile Co.</span>&quot;, &quot;us&quot;, &quot;we&quot; or &quot;our&quot;), for <span class=SpellE>Northwind Mobile Co.</span> Software, which includes computer software, including <span class=SpellE>Northwind Mobile Co.</span> Software (as defined below) and &quot;online&quot; or electronic documentation (collectively, the &quot;<span class=SpellE>Northwind Mobile Co.</span> Software&quot;). By downloading or using the <span class=SpellE>Northwind Mobile Co.</span> Software you agree to be bound by the terms of this Agreement. If you do not agree to the terms and conditions of this Agreement, do not download or use the <span class=SpellE>Northwind Mobile Co.</span> Software.</p>\n"
                        +
                        "         <p class=MsoNormal><a name=\"_DV_M3\"></a>  \n" +
                        "         <p class=MsoNormal><a name=\"_DV_M2\"></a>License - Subject to the terms of this Agreement...</p>\n"
                        +
                        "         <p class=MsoNormal><a name=\"_DV_M2\"></a>follow are the links for full license agreement: </a> \n"
                        +
                        "         <p class=MsoNormal><a href=\"https://northwind.example/privacy.aspx\">https://northwind.example/privacy.aspx</a></p>\n"
                        +
                        "      </div>\n" +
                        "   </body>\n" +
                        "</html>"
                ;
                // Ends the branch; the lone semicolon above closes the concatenation begun on the
                // assignment line.
                break;
            // Produces the only template with two links: eulaUrl from the caller and a second URL
            // from the app's string resources.
            case CONFIG_ACCESS_WIRELESS:
                // Reads R.string.eula_url2 through the Context on every call that reaches this
                // case. Context.getString throws Resources.NotFoundException if the resource id
                // cannot be resolved, and a null context throws NullPointerException here, so
                // callers for this package must pass a real Context. The variable's scope runs to
                // the end of the switch block, but it is assigned only here, so no other case can
                // read it without assigning it first.
                String eulaUrl2 = context.getString(R.string.eula_url2);
                // Uses the same Word-style skeleton and name substitutions as the
                // CONFIG_AMERICAN_BROADBAND text, but with its own address line and with each URL
                // used as both href and visible text. eulaUrl comes first inside a paragraph;
                // eulaUrl2 follows as a bare anchor just before the closing div. For example,
                // appName "Demo Net" yields "Demo Net, LLC." in the party paragraph and "THE DEMO
                // NET SOFTWARE" in the notice.
                htmlString = "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"\nxmlns:o=\"urn:schemas-microsoft-com:office:office\"\nxmlns:w=\"urn:schemas-microsoft-com:office:word\"\nxmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\"\nxmlns=\"http://www.w3.org/TR/REC-html40\">\n\n<head>\n<meta http-equiv=Content-Type content=\"text/html; charset=windows-1252\">\n<link rel=File-List href=\"wefi_license_agreement_files/filelist.xml\">\n<style>\n</style>\n<!--[if gte mso 10]>\n<style>\n /* Style Definitions */\n table.MsoNormalTable\n\t{mso-style-name:\"Table Normal\";\n\tmso-tstyle-rowband-size:0;\n\tmso-tstyle-colband-size:0;\n\tmso-style-noshow:yes;\n\tmso-style-priority:99;\n\tmso-style-parent:\"\";\n\tmso-padding-alt:0in 5.4pt 0in 5.4pt;\n\tmso-para-margin:0in;\n\tmso-para-margin-bottom:.0001pt;\n\tmso-pagination:widow-orphan;\n\tfont-size:10.0pt;\n\tfont-family:\"Calibri\",\"sans-serif\";\n\tmso-ascii-font-family:Calibri;\n\tmso-ascii-theme-font:minor-latin;\n\tmso-hansi-font-family:Calibri;\n\tmso-hansi-theme-font:minor-latin;}\n</style>\n<![endif]--><!--[if gte mso 9]><xml>\n <o:shapedefaults v:ext=\"edit\" spidmax=\"1026\"/>\n</xml><![endif]--><!--[if gte mso 9]><xml>\n <o:shapelayout v:ext=\"edit\">\n  <o:idmap v:ext=\"edit\" data=\"1\"/>\n </o:shapelayout></xml><![endif]-->\n</head>\n\n<body lang=EN-US link=blue vlink=purple style='tab-interval:.5in'>\n\n<div class=WordSection1>\n\n<p class=MsoNormal><a name=\"_DV_M0\"></a> End User License Agreement (\"EULA\") </p>\n\n<p class=MsoNormal><a name=\"_DV_M1\"></a><b>IMPORTANT - PLEASE READ THE TERMS OF THIS SOFTWARE LICENSE AGREEMENT (&quot;AGREEMENT&quot;) CAREFULLY. BY INSTALLING OR USING THE "
                        + upperAppName
                        + " SOFTWARE, (1) YOU ACKNOWLEDGE THAT YOU AGREE TO BE BOUND BY THIS AGREEMENT, AND (2) YOU REPRESENT THAT YOU HAVE THE AUTHORITY TO ENTER INTO THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL TERMS AND CONDITIONS OF THIS AGREEMENT YOU SHOULD DISCONTINUE THE DOWNLOAD AND USE OF THE "
                        + upperAppName
                        + " SOFTWARE.<o:p></o:p></b></p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>This Agreement is a legal agreement between you, the end user (&quot;End User&quot; or &quot;you&quot;) and <span\nclass=SpellE>"
                        + appName + "</span>, LLC., located at <span class=SpellE>" + appName
                        + "</span> 200 Sample Avenue, Springfield, ZZ 00000 (&quot;<span class=SpellE>" + appName
                        + "</span>&quot;,\n&quot;us&quot;, &quot;we&quot; or &quot;our&quot;), for <span class=SpellE>"
                        + appName + "</span> Software, which includes computer software, including <span class=SpellE>"
                        + appName
                        + "</span> Software (as defined below) and &quot;online&quot; or electronic documentation\n(collectively, the &quot;<span class=SpellE>"
                        + appName + "</span> Software&quot;). By downloading or using the <span class=SpellE>" + appName
                        + "</span> Software you agree to be bound by the terms of this Agreement. If you do not agree to the terms and conditions of this Agreement, do not download or use the <span class=SpellE>"
                        + appName
                        + "</span> Software.</p><p class=MsoNormal><a name=\"_DV_M3\"></a>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>License - Subject to the terms of this Agreement...</p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>follow are the links for full license agreement: </a>\n"
                        + "<p class=MsoNormal><a href=\" " + eulaUrl + "\">" + eulaUrl + "</a></p>\n"
                        + "<a href=\" " + eulaUrl2 + "\">" + eulaUrl2 + "</a></div>\n\n</body>\n\n</html>\n";
                // Ends the branch so the two-link template is returned as built.
                break;
            // Produces the same skeleton again with its own address line and a single link that
            // shows eulaUrl as its text.
            case CONFIG_AIRVOICE:
                // The URL appears twice, as href and as link text. For example, a null eulaUrl
                // gives a link whose visible text is "null", because Java string concatenation
                // turns a null reference into those four letters instead of throwing.
                htmlString = "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"\nxmlns:o=\"urn:schemas-microsoft-com:office:office\"\nxmlns:w=\"urn:schemas-microsoft-com:office:word\"\nxmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\"\nxmlns=\"http://www.w3.org/TR/REC-html40\">\n\n<head>\n<meta http-equiv=Content-Type content=\"text/html; charset=windows-1252\">\n<link rel=File-List href=\"wefi_license_agreement_files/filelist.xml\">\n<style>\n</style>\n<!--[if gte mso 10]>\n<style>\n /* Style Definitions */\n table.MsoNormalTable\n\t{mso-style-name:\"Table Normal\";\n\tmso-tstyle-rowband-size:0;\n\tmso-tstyle-colband-size:0;\n\tmso-style-noshow:yes;\n\tmso-style-priority:99;\n\tmso-style-parent:\"\";\n\tmso-padding-alt:0in 5.4pt 0in 5.4pt;\n\tmso-para-margin:0in;\n\tmso-para-margin-bottom:.0001pt;\n\tmso-pagination:widow-orphan;\n\tfont-size:10.0pt;\n\tfont-family:\"Calibri\",\"sans-serif\";\n\tmso-ascii-font-family:Calibri;\n\tmso-ascii-theme-font:minor-latin;\n\tmso-hansi-font-family:Calibri;\n\tmso-hansi-theme-font:minor-latin;}\n</style>\n<![endif]--><!--[if gte mso 9]><xml>\n <o:shapedefaults v:ext=\"edit\" spidmax=\"1026\"/>\n</xml><![endif]--><!--[if gte mso 9]><xml>\n <o:shapelayout v:ext=\"edit\">\n  <o:idmap v:ext=\"edit\" data=\"1\"/>\n </o:shapelayout></xml><![endif]-->\n</head>\n\n<body lang=EN-US link=blue vlink=purple style='tab-interval:.5in'>\n\n<div class=WordSection1>\n\n<p class=MsoNormal><a name=\"_DV_M0\"></a> End User License Agreement (\"EULA\") </p>\n\n<p class=MsoNormal><a name=\"_DV_M1\"></a><b>IMPORTANT - PLEASE READ THE TERMS OF THIS SOFTWARE LICENSE AGREEMENT (&quot;AGREEMENT&quot;) CAREFULLY. BY INSTALLING OR USING THE "
                        + upperAppName
                        + " SOFTWARE, (1) YOU ACKNOWLEDGE THAT YOU AGREE TO BE BOUND BY THIS AGREEMENT, AND (2) YOU REPRESENT THAT YOU HAVE THE AUTHORITY TO ENTER INTO THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL TERMS AND CONDITIONS OF THIS AGREEMENT YOU SHOULD DISCONTINUE THE DOWNLOAD AND USE OF THE "
                        + upperAppName
                        + " SOFTWARE.<o:p></o:p></b></p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>This Agreement is a legal agreement between you, the end user (&quot;End User&quot; or &quot;you&quot;) and <span\nclass=SpellE>"
                        + appName + "</span>, LLC., located at <span class=SpellE>" + appName
                        + "</span> 300 Demo Road, Springfield, ZZ 00000 (&quot;<span class=SpellE>" + appName
                        + "</span>&quot;,\n&quot;us&quot;, &quot;we&quot; or &quot;our&quot;), for <span class=SpellE>"
                        + appName + "</span> Software, which includes computer software, including <span class=SpellE>" + appName
                        + "</span> Software (as defined below) and &quot;online&quot; or electronic documentation\n(collectively, the &quot;<span class=SpellE>"
                        + appName + "</span> Software&quot;). By downloading or using the <span class=SpellE>" + appName
                        + "</span> Software you agree to be bound by the terms of this Agreement. If you do not agree to the terms and conditions of this Agreement, do not download or use the <span class=SpellE>"
                        + appName
                        + "</span> Software.</p><p class=MsoNormal><a name=\"_DV_M3\"></a>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>License - Subject to the terms of this Agreement...</p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>follow this link for full license agreement: </a><a href=\" "
                        + eulaUrl + "\">" + eulaUrl + "</a></p>\n\n</div>\n\n</body>\n\n</html>\n";
                // Ends the branch before the generic fallback.
                break;
            // Reached for every package name not listed above, including an empty string. Because
            // it assigns htmlString too, the variable is definitely assigned on every path through
            // the switch.
            default:
            // Differs from the named templates by adding a paragraph about beta and pre-production
            // versions, which repeats the upper-cased name several times; for appName "Demo Net"
            // it contains "THE &quot;BETA DEMO NET SOFTWARE&quot;", shown with quotation marks.
            // String.toUpperCase without arguments follows the default locale, so the exact
            // letters in these clauses can vary with the locale setting.
            htmlString = "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"\nxmlns:o=\"urn:schemas-microsoft-com:office:office\"\nxmlns:w=\"urn:schemas-microsoft-com:office:word\"\nxmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\"\nxmlns=\"http://www.w3.org/TR/REC-html40\">\n\n<head>\n<meta http-equiv=Content-Type content=\"text/html; charset=windows-1252\">\n<link rel=File-List href=\"wefi_license_agreement_files/filelist.xml\">\n<style>\n</style>\n<!--[if gte mso 10]>\n<style>\n /* Style Definitions */\n table.MsoNormalTable\n\t{mso-style-name:\"Table Normal\";\n\tmso-tstyle-rowband-size:0;\n\tmso-tstyle-colband-size:0;\n\tmso-style-noshow:yes;\n\tmso-style-priority:99;\n\tmso-style-parent:\"\";\n\tmso-padding-alt:0in 5.4pt 0in 5.4pt;\n\tmso-para-margin:0in;\n\tmso-para-margin-bottom:.0001pt;\n\tmso-pagination:widow-orphan;\n\tfont-size:10.0pt;\n\tfont-family:\"Calibri\",\"sans-serif\";\n\tmso-ascii-font-family:Calibri;\n\tmso-ascii-theme-font:minor-latin;\n\tmso-hansi-font-family:Calibri;\n\tmso-hansi-theme-font:minor-latin;}\n</style>\n<![endif]--><!--[if gte mso 9]><xml>\n <o:shapedefaults v:ext=\"edit\" spidmax=\"1026\"/>\n</xml><![endif]--><!--[if gte mso 9]><xml>\n <o:shapelayout v:ext=\"edit\">\n  <o:idmap v:ext=\"edit\" data=\"1\"/>\n </o:shapelayout></xml><![endif]-->\n</head>\n\n<body lang=EN-US link=blue vlink=purple style='tab-interval:.5in'>\n\n<div class=WordSection1>\n\n<p class=MsoNormal><a name=\"_DV_M0\"></a> End User License Agreement (\"EULA\") </p>\n\n<p class=MsoNormal><a name=\"_DV_M1\"></a><b>IMPORTANT - PLEASE READ THE TERMS OF THIS SOFTWARE LICENSE AGREEMENT (&quot;AGREEMENT&quot;) CAREFULLY. BY INSTALLING OR USING THE "
                        + upperAppName
                        + " SOFTWARE, (1) YOU ACKNOWLEDGE THAT YOU AGREE TO BE BOUND BY THIS AGREEMENT, AND (2) YOU REPRESENT THAT YOU HAVE THE AUTHORITY TO ENTER INTO THIS AGREEMENT. IF YOU DO NOT AGREE TO ALL TERMS AND CONDITIONS OF THIS AGREEMENT YOU SHOULD DISCONTINUE THE DOWNLOAD AND USE OF THE "
                        + upperAppName
                        + " SOFTWARE.<o:p></o:p></b></p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>This Agreement is a legal agreement between you, the end user (&quot;End User&quot; or &quot;you&quot;) and <span\nclass=SpellE>"
                        + appName + "</span>, LLC., located at <span class=SpellE>" + appName
                        + "</span> 400 Placeholder Blvd, Suite 1 Springfield, ZZ 00000 (&quot;<span class=SpellE>" + appName
                        + "</span>&quot;,\n&quot;us&quot;, &quot;we&quot; or &quot;our&quot;), for <span class=SpellE>"
                        + appName + "</span> Software, which includes computer software, including Beta <span class=SpellE>" + appName
                        + "</span> Software (as defined below) and &quot;online&quot; or electronic documentation\n(collectively, the &quot;<span class=SpellE>"
                        + appName + "</span> Software&quot;). By downloading or using the <span class=SpellE>" + appName
                        + "</span> Software you agree to be bound by the terms of this Agreement. If you do not agree to the terms and conditions of this Agreement, do not download or use the <span class=SpellE>"
                        + appName
                        + "</span> Software.</p>\n\n<p class=MsoNormal><a name=\"_DV_M3\"></a>WITH RESPECT TO BETA OR OTHER PRE-PRODUCTION VERSIONS OF THE "
                        + upperAppName + " SOFTWARE (THE &quot;BETA " + upperAppName + " SOFTWARE&quot;), YOU UNDERSTAND THAT THE BETA "
                        + upperAppName
                        + " SOFTWARE MIGHT HAVE BUGS AND/OR LIMITED FUNCTIONALITY AND THAT ONE OF THE PURPOSES OF THE PRE-RELEASE BETA TEST IS TO RECEIVE FEEDBACK FROM END USERS REGARDING THE BETA "
                        + upperAppName
                        + " SOFTWARE AND LIMITATIONS AND PROBLEMS THEY MAY ENCOUNTER TO HELP US TO FURTHER DEVELOP THE BETA "
                        + upperAppName + " SOFTWARE AND YOU ARE WILLING TO PARTICIPATE IN THE PRE-RELEASE BETA TEST OF THE " + upperAppName
                        + " SOFTWARE.</p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>License - Subject to the terms of this Agreement...</p>\n\n<p class=MsoNormal><a name=\"_DV_M2\"></a>follow this link for full license agreement: </a><a href=\" "
                        + eulaUrl + "\">" + eulaUrl + "</a></p>\n\n</div>\n\n</body>\n\n</html>\n";
            // As the last branch nothing follows to fall into, but keeping the break means that
            // moving default above another case would not change which text is returned.
            break;
        }
        // Never null when the method returns normally: each branch assigns a literal or a
        // concatenation, and Java concatenation always produces a String object even when an
        // operand is null.
        return htmlString;
    }
}
